/*
 * Turns a tint style name into an RGB accent. normalize maps null or unlisted names to whitepink.
 * colorOf picks a packed 0xRRGGBB int for the normalized name. resolve splits that int into float
 * channels plus a strength flag.
 */
package io.github.alranex.rgbbeat.render;

/**
 * Shared tint palettes for the beat effects. "whitepink" is the default tint;
 * "none" disables tinting.
 */
public final class EffectTint {

    public static final String WHITE_PINK = "whitepink";
    public static final String HEART = "heart";
    public static final String VIOLET = "violet";
    public static final String CYAN = "cyan";
    public static final String BLUE = "blue";
    public static final String ORANGE = "orange";
    public static final String GREEN = "green";
    public static final String RED = "red";
    public static final String NONE = "none";

    /**
     * A name added here but not to colorOf's switch falls to the default branch and gets the
     * whitepink color.
     */
    public static final String[] VALUES = {
            WHITE_PINK, HEART, VIOLET, CYAN, BLUE, ORANGE, GREEN, RED, NONE};

    public static final String DEFAULT = WHITE_PINK;

    private EffectTint() {
    }

    public static String normalize(String value) {
        if (value == null) {
            return DEFAULT;
        }
        for (String valid : VALUES) {
            if (valid.equals(value)) {
                return value;
            }
        }
        return DEFAULT;
    }

    /**
     * @return 0xRRGGBB accent for the named style; {@link #NONE} returns -1,
     * unknown names fall back to the whitepink color.
     */
    public static int colorOf(String style) {
        // Normalizing first keeps a null style out of the String switch, which would throw on
        // null.
        switch (normalize(style)) {
            case HEART: return 0xFF29B7;
            case VIOLET: return 0xB92EFF;
            case CYAN: return 0x29DBFF;
            case BLUE: return 0x294DFF;
            case ORANGE: return 0xFF9429;
            case GREEN: return 0x29FF29;
            case RED: return 0xFF2A2A;
            case NONE: return -1;
            case WHITE_PINK:
            default: return 0xFFB7D8;
        }
    }

    /**
     * @return resolved {r, g, b, strength} in 0..1; strength 0 means tint
     * disabled.
     */
    public static float[] resolve(String style) {
        int color = colorOf(style);
        // Every packed color fits in 24 bits and is positive, so only NONE's -1 reaches this
        // branch.
        if (color < 0) {
            return new float[]{1f, 1f, 1f, 0f};
        }
        // Example: 0xFF9429 splits into channels 255, 148, 41, which become about 1.0, 0.58, 0.16.
        return new float[]{
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f,
                1f};
    }
}
