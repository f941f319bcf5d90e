/*
 * The screen's palette, as packed colours.
 */
package unnamed;

public final class AppColors {
    public final long highlight;
    public final long outline;
    public final long tertiary;

    public AppColors(long highlight, long outline, long tertiary) {
        this.highlight = highlight;
        this.outline = outline;
        this.tertiary = tertiary;
    }
}
