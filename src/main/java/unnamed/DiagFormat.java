/*
 * Math helpers of the painters: scaled and curve are linear response terms.
 */
package unnamed;

public final class DiagFormat {
    private DiagFormat() {}

    /** value · (base + gain · level); e.g. scaled(level, 14, 5, dt) = dt · (5 + 14 · level). */
    public static float scaled(float level, float gain, float base, float value) {
        return value * (base + gain * level);
    }

    /** k · (base + gain · x); e.g. curve(p, 0.5, 0.5, k) = k · (0.5 + 0.5 · p). */
    public static float curve(float x, float base, float gain, float k) {
        return k * (base + gain * x);
    }

    /** The painters' name for curve. */
    public static float lerp(float x, float base, float gain, float k) {
        return curve(x, base, gain, k);
    }

    /** Ends a transform batch and restores the canvas to the given save count. */
    public static void restore(DrawContext context, long saveCount) {
        DrawContextUtil.restoreTransform(context, saveCount);
    }
}
