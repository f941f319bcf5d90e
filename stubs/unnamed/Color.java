/*
 * Stand-in for Compose's Color: a packed colour value, and the colour helpers the painters call.
 */
package unnamed;

public final class Color {
    public static final long HIGHLIGHT = ColorKt.colorFromInt(0xFFFFFFFF);
    public static final long Transparent = ColorKt.colorFromInt(0);
    public static final long BLACK = ColorKt.colorFromInt(0xFF000000);

    public final long value;

    public Color(long value) {
        this.value = value;
    }

    /** The colour with its alpha replaced, alpha clamped to 0..1. */
    public static long copyWithAlpha(float alpha, long color) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return ColorKt.colorFromInt(a << 24 | (ColorKt.toArgb(color) & 0xFFFFFF));
    }
}
