/*
 * Stand-in for a Compose arrangement that spaces children by a gap in dp.
 */
package unnamed;

public final class SpacedAligned {
    public final float spacing;
    public final boolean rtlMirror;
    public final ErrorHandler alignment;

    public SpacedAligned(float spacing, boolean rtlMirror, ErrorHandler alignment) {
        this.spacing = spacing;
        this.rtlMirror = rtlMirror;
        this.alignment = alignment;
    }
}
