/*
 * Stand-in for a Compose modifier handed to a canvas: its size in dp, a negative value filling the
 * parent.
 */
package unnamed;

public final class Modifier {
    public final float width;
    public final float height;

    public Modifier(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
