/*
 * An observable float.
 */
package unnamed;

public final class FloatStateHolder {
    private float value;

    public FloatStateHolder(float value) {
        this.value = value;
    }

    public float getFloatValue() {
        return value;
    }

    public void setFloatValue(float value) {
        this.value = value;
        Recomposer.invalidate();
    }
}
