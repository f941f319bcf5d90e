/*
 * An observable int.
 */
package unnamed;

public final class IntStateHolder {
    private int value;

    public IntStateHolder(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    public void setIntValue(int value) {
        this.value = value;
        Recomposer.invalidate();
    }
}
