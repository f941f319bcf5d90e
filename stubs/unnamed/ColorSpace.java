/*
 * Stand-in for a Compose colour space; only sRGB is used.
 */
package unnamed;

public final class ColorSpace {
}
