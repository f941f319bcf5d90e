/*
 * Registers a launcher's callback with the result registry while the lifecycle is at least
 * STARTED, and takes it away again when the lifecycle drops below.
 */
package unnamed;

public final class LaunchObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ErrorHandler callback;
    public final EmptyMarker contract;

    public LaunchObserver(ResultRegistry registry, String key, ErrorHandler callback, EmptyMarker contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    public void onStateChanged(LifecycleState state) {
        if (state.compareTo(LifecycleState.STARTED) >= 0) {
            registry.keyToCallback.put(key, this);
        } else {
            registry.keyToCallback.remove(key);
        }
    }
}
