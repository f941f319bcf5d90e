/*
 * Turns a hue in degrees into colors at one fixed saturation and value: edgeColor rebuilds the HSV
 * result with a computed alpha byte, solidColor returns it opaque, and both first wrap the hue
 * into 0..360.
 */
package io.github.alranex.rgbbeat.core;

import android.graphics.Color;

/** Maps animator state -> colors. Pure functions. */
public final class ColorEngine {
    private static final float SAT = 0.62f;
    private static final float VAL = 0.92f;

    /** Edge color: hue at fixed saturation/value, alpha scaled by alphaScale and brightness (0..255). */
    public static int edgeColor(float hue, float energy, float brightness, float alphaScale) {
        // Reduces to clamp01(alphaScale) * brightness, e.g. 0.5 and 200 give 100; brightness is
        // not clamped here, so argbByte bounds the byte.
        float a = clamp01(alphaScale) * 255f * (brightness / 255f);
        int rgb = Color.HSVToColor(new float[]{wrapHue(hue), SAT, VAL});
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return (argbByte((int) a) << 24) | (r << 16) | (g << 8) | b;
    }

    /** 纯色：给定色相，固定饱和度与明度，不透明。 */
    public static int solidColor(float hueDeg) {
        return Color.HSVToColor(new float[]{wrapHue(hueDeg), SAT, VAL});
    }

    private static float wrapHue(float h) {
        float r = h % 360f;
        return r < 0 ? r + 360f : r;
    }

    private static int argbByte(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }
}
