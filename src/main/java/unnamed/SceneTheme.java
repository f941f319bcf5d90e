/*
 * The colours a scene is painted in, as packed colours.
 */
package unnamed;

public final class SceneTheme {
    public final boolean isDark;
    public final long accentColor;
    public final long backgroundStart;
    public final long backgroundEnd;
    public final long glowColor;
    public final long rippleColor;

    public SceneTheme(boolean isDark, long accentColor, long backgroundStart, long backgroundEnd, long glowColor, long rippleColor) {
        this.isDark = isDark;
        this.accentColor = accentColor;
        this.backgroundStart = backgroundStart;
        this.backgroundEnd = backgroundEnd;
        this.glowColor = glowColor;
        this.rippleColor = rippleColor;
    }
}
