/*
 * Converts hues into packed ARGB ints with a fixed saturation and value, using static helpers and
 * no state.
 */
package io.github.alranex.rgbbeat.engine;

import android.graphics.Color;

/**
 * 调色板：色相 → 颜色 的纯数学转换；不持有状态，不持有 View 引用。
 */
public final class ColorEngine {

    // 统一饱和度/明度。
    private static final float SAT = 0.62f;
    private static final float VAL = 0.92f;

    /**
     * 边条颜色：色相取固定饱和度/明度，alpha = val（0..255）× 强度（0..1）。
     * sat 参数不参与计算。
     */
    public static int edgeColor(float hue, float sat, float val, float intensity) {
        // Alpha is intensity times val: intensity 0.5 with val 200 gives alpha 100. Hues wrap, so
        // -30 becomes 330.
        float a = clamp01(intensity) * 255f * (val / 255f);
        int rgb = Color.HSVToColor(new float[]{wrapHue(hue), SAT, VAL});
        return (argbByte(a) << 24) | (rgb & 0x00FFFFFF);
    }

    /** 纯色相对应的不透明颜色。 */
    public static int solidColor(float hue) {
        float h = wrapHue(hue);
        return Color.HSVToColor(new float[]{h, SAT, VAL});
    }

    private static int argbByte(float v) {
        // Truncates toward zero before clamping to 0..255.
        int b = (int) v;
        return Math.max(0, Math.min(255, b));
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : Math.min(v, 1);
    }

    private static float wrapHue(float h) {
        float r = h % 360f;
        return r < 0 ? r + 360f : r;
    }

}
