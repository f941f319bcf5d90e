/*
 * Describes a toggle by its config and enabled flag: createState builds a fresh ToggleStateImpl
 * from them, applyState copies both into an existing one, and equals and hashCode use the same two
 * fields so equal descriptions produce equal hashes.
 */
package unnamed;

final class ToggleState extends StateBase {
    
    public final VerticalArrangement config;
    
    public final boolean enabled;
    
    
    public ToggleState(VerticalArrangement config, boolean enabled) {
        this.config = config;
        this.enabled = enabled;
    }
    
    
    @Override
    public final StateNode createState() {
        ToggleStateImpl toggleState = new ToggleStateImpl();
        toggleState.config = this.config;
        toggleState.enabled = this.enabled;
        return toggleState;
    }


    @Override
    public final boolean equals(Object o) {
        if(this != o) {
            ToggleState toggleState = o instanceof ToggleState ? 
                    (ToggleState) o : null;
            return toggleState != null && 
                this.config.equals(toggleState.config) && this.enabled == toggleState.enabled;
        }
        return true;
    }

    
    @Override
    public final void applyState(StateNode state) {
        ToggleStateImpl toggleState = (ToggleStateImpl)state;
        toggleState.config = this.config;
        toggleState.enabled = this.enabled;
    }
    
    
    @Override
    public final int hashCode() {
        // config must be non-null, since both equals and hashCode call into it; for example,
        // enabled true adds 1231 to config's hash times 31.
        int hash = this.config.hashCode();
        return Boolean.hashCode(this.enabled) + hash * 31;
    }
}
