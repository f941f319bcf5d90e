/*
 * Stand-in for Compose's colour packing: an sRGB colour is a long with its ARGB int in the high
 * 32 bits.
 */
package unnamed;

public final class ColorKt {
    public static long colorFromInt(int argb) {
        return (argb & 0xFFFFFFFFL) << 32;
    }

    public static long colorFromLong(long argb) {
        return colorFromInt((int) argb);
    }

    public static long colorFromComponents(float red, float green, float blue, float alpha, ColorSpace space) {
        return colorFromInt(Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16
                | Math.round(green * 255) << 8 | Math.round(blue * 255));
    }

    /** The ARGB int of a packed colour. */
    public static int toArgb(long color) {
        return (int) (color >>> 32);
    }
}
