/*
 * Continuation frame for PagerMath.run: it stores the resumed result, sets the top bit of label,
 * and re-enters run with itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
    public SuspendReceiver receiver;
    public SuspendScope scope;
    public Object result;
    public int label;

    public SuspendContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return PagerMath.run(null, 0L, this);
    }
}
