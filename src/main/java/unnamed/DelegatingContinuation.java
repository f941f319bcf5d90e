/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label and calls the
 * delegate again with this continuation.
 */
package unnamed;

public final class DelegatingContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final DelegateTarget delegate;

    public DelegatingContinuation(DelegateTarget delegate, ContinuationImpl completion) {
        super(completion);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return delegate.invoke(null, 0.0f, null, this);
    }
}
