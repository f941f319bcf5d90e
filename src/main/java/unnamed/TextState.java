/*
 * A holder of one observable value: a write composes the shown screen again.
 */
package unnamed;

public final class TextState implements ObjectState {
    private Object value;

    public TextState(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
        Recomposer.invalidate();
    }
}
