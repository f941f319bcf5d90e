/*
 * Stateless action that clears a target's data with setData(null). Every instance is equal to
 * every other and hashes to 0.
 */
package unnamed;

final class ClearDataAction extends ActionBase {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof ClearDataAction;
    }

    @Override // unnamed.ActionBase
    public final void apply(ApplyTarget applyTarget) {
        ((DataTarget) applyTarget).setData(null);
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    public ClearDataAction() {
    }
}
