/*
 * Helpers outlined from LightRenderer: the render-loop warning line and the linear size term
 * value · (base + gain · level).
 */
package unnamed;

public final class Outlined {
    private Outlined() {}

    public static void logError(String msg, Throwable t, String tag) {
        DiagFormat.logError(msg, t, tag);
    }

    /** e.g. scaledSum(emphasis, 0.5, 0.5 + 0.28 · z, band) = band · (0.5 + 0.28 · z + 0.5 · emphasis). */
    public static float scaledSum(float level, float gain, float base, float value) {
        return DiagFormat.scaled(level, gain, base, value);
    }
}
