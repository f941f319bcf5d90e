/*
 * Stand-in for a Compose modifier: the size it asks for, in dp; a negative value leaves the size
 * to the content.
 */
package unnamed;

public final class ModifierChain {
    public final float width;
    public final float height;

    public ModifierChain(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
