/*
 * Shared arithmetic of the painters: scaled gives (step * t + offset) * length.
 */
package unnamed;

public final class SharedHelpers {
    public static float scaled(float t, float step, float offset, float length) {
        return DiagFormat.scaled(t, step, offset, length);
    }
}
