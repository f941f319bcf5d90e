/*
 * Snapshot state record carrying a state object, a count and flags.
 */
package unnamed;

import java.util.Objects;

public final class StateRecordImpl extends StateRecord {
    public int count;
    public int flags;
    public StateObject state;

    public StateRecordImpl(long snapshotId, StateObject state) {
        super(snapshotId);
        this.state = state;
    }

    @Override
    public final void assign(StateRecord value) {
        // The copy runs under the shared lock so that state, count and flags are taken from the
        // same moment of the source.
        synchronized (ComposeCollections.lock) {
            Objects.requireNonNull(value);
            this.state = ((StateRecordImpl) value).state;
            this.count = ((StateRecordImpl) value).count;
            this.flags = ((StateRecordImpl) value).flags;
        }
    }

    @Override
    public final StateRecord create(long snapshotId) {
        // The new record shares the state object, but its count and flags start at zero.
        return new StateRecordImpl(snapshotId, this.state);
    }
}
