/*
 * The shared random sources.
 */
package unnamed;

public final class RandomHolder {
    public static final RandomCompanion DEFAULT = new RandomCompanion();
    public static final RandomCompanion PLATFORM = DEFAULT;
}
