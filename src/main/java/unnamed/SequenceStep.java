/*
 * The step of a generated sequence, told apart by kind. Kind 1 ignores the previous value and
 * draws a new random request code.
 */
package unnamed;

public final class SequenceStep {
    public final byte kind;

    public SequenceStep(byte kind) {
        this.kind = kind;
    }

    public Object invoke(Object previous) {
        return RandomOffset.INSTANCE.invoke();
    }
}
