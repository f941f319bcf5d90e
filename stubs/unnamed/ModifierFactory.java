/*
 * Stand-in for the Compose size modifiers.
 */
package unnamed;

public final class ModifierFactory {
    public static ModifierChain height(Object modifier, float height) {
        float width = modifier instanceof ModifierChain ? ((ModifierChain) modifier).width : -1f;
        return new ModifierChain(width, height);
    }
}
