/*
 * A float that the navigation indicator animates by.
 */
package unnamed;

public final class AnimatedFloat {
    private final float value;

    public AnimatedFloat(float value) {
        this.value = value;
    }

    public float getFloat() {
        return value;
    }
}
