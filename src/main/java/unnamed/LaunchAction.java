/*
 * Supplier that launches its stored action on scope with the given job and context each time it is
 * invoked, then returns Unit.
 */
package unnamed;

public final class LaunchAction implements Supplier {
    public final LaunchScope scope;
    public final Supplier action;
    public final JobHandle job;
    public final LayoutDirection context;

    public LaunchAction(LaunchScope scope, Supplier action, JobHandle job, LayoutDirection context) {
        this.scope = scope;
        this.action = action;
        this.job = job;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        JobHandle job = this.job;
        LayoutDirection context = this.context;
        this.scope.launch(this.action, job, context);
        return Unit.INSTANCE;
    }
}
