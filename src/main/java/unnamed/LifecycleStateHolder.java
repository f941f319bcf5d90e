/*
 * Holds an activity's current lifecycle state and tells each added observer when it changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleStateHolder {
    public LifecycleState currentState = LifecycleState.INITIALIZED;
    private final List<LaunchObserver> observers = new ArrayList<>();

    public void addObserver(LaunchObserver observer) {
        observers.add(observer);
        observer.onStateChanged(currentState);
    }

    public void moveTo(LifecycleState state) {
        currentState = state;
        for (LaunchObserver observer : new ArrayList<>(observers)) observer.onStateChanged(state);
    }
}
