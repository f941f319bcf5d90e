/*
 * Stand-in for Compose's colour spaces.
 */
package unnamed;

public final class ColorSpaces {
    public static final ColorSpace SRGB = new ColorSpace();
}
