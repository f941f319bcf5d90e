/*
 * Log and math helpers shared by the engine, render and service packages. The log helpers write
 * one warning line to DiagLog: the message, then the throwable's text. scaled and curve are the
 * linear response terms that the older core/ classes wrote out inline; the painters use them too.
 */
package unnamed;

import io.github.alranex.rgbbeat.data.DiagLog;

public final class DiagFormat {
    private DiagFormat() {}

    public static void logError(String msg, Throwable t, String tag) {
        DiagLog.w(tag, msg + t);
    }

    public static void warn(String msg, Throwable t, String tag) {
        logError(msg, t, tag);
    }

    public static void s(String msg, Throwable t, String tag) {
        logError(msg, t, tag);
    }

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
