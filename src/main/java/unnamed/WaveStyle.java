/*
 * The navigation icons WaveDrawer draws: a house, equaliser bars, an info circle.
 */
package unnamed;

public enum WaveStyle {
    HOME, BARS, ABOUT
}
