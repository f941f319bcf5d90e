/*
 * An observable value.
 */
package unnamed;

public interface ObjectState {
    Object getValue();

    void setValue(Object value);
}
