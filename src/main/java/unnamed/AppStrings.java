/*
 * The screen's palette, as packed colours.
 */
package unnamed;

public final class AppStrings {
    public final long highlight;
    public final long outline;
    public final long tertiary;

    public AppStrings(long highlight, long outline, long tertiary) {
        this.highlight = highlight;
        this.outline = outline;
        this.tertiary = tertiary;
    }
}
