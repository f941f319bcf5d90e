/*
 * The states an activity passes through, in order; compareTo tells whether a state is at least
 * another one.
 */
package unnamed;

public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
