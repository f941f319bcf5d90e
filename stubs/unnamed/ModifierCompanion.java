/*
 * Stand-in for the empty Compose modifier.
 */
package unnamed;

public final class ModifierCompanion {
    public static final ModifierCompanion INSTANCE = new ModifierCompanion();
}
