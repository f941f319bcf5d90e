/*
 * The navigation icons NavIconDrawer draws: a house, equaliser bars, an info circle.
 */
package unnamed;

public enum NavIcon {
    HOME, BARS, ABOUT
}
