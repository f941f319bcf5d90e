/*
 * Continuation for a suspending call: resuming it stores the result, flags resumption and
 * re-enters SuspendRunner.runSuspend.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationImpl {
    public SuspendOwner continuation;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks the continuation as resumed while leaving the lower
        // state bits intact.
        this.label |= Integer.MIN_VALUE;
        return SuspendRunner.runSuspend(null, this);
    }

    public SuspendingContinuation(Continuation completion) {
        super(completion);
    }
}
