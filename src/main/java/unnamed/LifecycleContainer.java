/*
 * Binds a registry key to the lifecycle it was registered with and to the observers added for it.
 */
package unnamed;

import java.util.ArrayList;

public final class LifecycleContainer {
    public final LifecycleStateHolder lifecycle;
    public final ArrayList<LaunchObserver> observers = new ArrayList<>();

    public LifecycleContainer(LifecycleStateHolder lifecycle) {
        this.lifecycle = lifecycle;
    }
}
