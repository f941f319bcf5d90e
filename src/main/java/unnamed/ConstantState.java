/*
 * StateSource that always reports itself as not collapsed and returns the owner fixed at
 * construction.
 */
package unnamed;

public final class ConstantState implements StateSource {
    public final StateOwner owner;

    public ConstantState(StateOwner owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isCollapsed() {
        return false;
    }

    @Override
    public final StateOwner getOwner() {
        return this.owner;
    }
}
