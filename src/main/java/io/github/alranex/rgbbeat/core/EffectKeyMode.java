/*
 * Keeps the chroma-key modes as stored strings and turns them into the int mode the shader reads;
 * any unrecognized string becomes auto before conversion.
 */
package io.github.alranex.rgbbeat.core;

/**
 * 抠像模式 —— 视频光效的 chroma-key。
 *
 * 取值是稳定字符串；MODE_ 是传给 shader 的 int 模式。
 */
public final class EffectKeyMode {
    public static final String AUTO = "auto";   // 默认
    public static final String DARK = "dark";
    public static final String LIGHT = "light";
    public static final String OFF = "off";     // 不抠像

    public static final int MODE_AUTO = 0;
    public static final int MODE_DARK = 1;
    public static final int MODE_LIGHT = 2;
    public static final int MODE_OFF = 3;

    public static final String[] VALUES = {AUTO, DARK, LIGHT, OFF};

    private EffectKeyMode() {}

    public static String normalize(String raw) {
        if (raw == null) return AUTO;
        // Match is exact and case-sensitive, so "Dark" falls through to AUTO.
        for (String v : VALUES) if (v.equals(raw)) return raw;
        return AUTO;
    }

    public static int toShaderMode(String mode) {
        // Normalizing first means null or unknown input lands on MODE_AUTO through the final
        // return.
        String m = normalize(mode);
        if (DARK.equals(m)) return MODE_DARK;
        if (LIGHT.equals(m)) return MODE_LIGHT;
        if (OFF.equals(m)) return MODE_OFF;
        return MODE_AUTO;
    }
}
