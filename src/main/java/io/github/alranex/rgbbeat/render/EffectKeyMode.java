/*
 * Maps a keying-mode name onto an integer id. normalize accepts only the four exact names in
 * VALUES and turns null or any other string into auto. toShaderMode runs its input through
 * normalize first, so every string, null included, yields one of the ids 0 to 3.
 */
package io.github.alranex.rgbbeat.render;

/**
 * Rhythm effect art keying mode. Unknown or missing names normalize to "auto";
 * each name maps to a shader-side mode id.
 */
public final class EffectKeyMode {

    public static final String AUTO = "auto";
    public static final String DARK = "dark";
    public static final String LIGHT = "light";
    public static final String OFF = "off";

    public static final String[] VALUES = {AUTO, DARK, LIGHT, OFF};

    /** Shader-side mode ids. */
    public static final int MODE_AUTO = 0;
    public static final int MODE_DARK = 1;
    public static final int MODE_LIGHT = 2;
    public static final int MODE_OFF = 3;

    private EffectKeyMode() {
    }

    /**
     * Matching is exact and case-sensitive, so "Dark" or " dark" also normalize to auto.
     */
    public static String normalize(String value) {
        if (value == null) {
            return AUTO;
        }
        for (String valid : VALUES) {
            if (valid.equals(value)) {
                return value;
            }
        }
        return AUTO;
    }

    /**
     * A name like "bright" normalizes to auto, fails all three checks below and reaches MODE_AUTO.
     */
    public static int toShaderMode(String name) {
        String resolved = normalize(name);
        if (DARK.equals(resolved)) {
            return MODE_DARK;
        }
        if (LIGHT.equals(resolved)) {
            return MODE_LIGHT;
        }
        if (OFF.equals(resolved)) {
            return MODE_OFF;
        }
        return MODE_AUTO;
    }
}
