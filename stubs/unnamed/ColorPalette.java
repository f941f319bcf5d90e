/*
 * Stand-in for Compose's Color(Int).
 */
package unnamed;

public final class ColorPalette {
    public static long fromArgb(int argb) {
        return ColorKt.colorFromInt(argb);
    }
}
