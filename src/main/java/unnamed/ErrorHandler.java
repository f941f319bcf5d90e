/*
 * A callback told apart by kind. Kind 16 takes the main screen's permission result; onResume
 * checks the permissions again, so the result asks for nothing more. The static calls report a
 * branch that a painter has no case for.
 */
package unnamed;

public final class ErrorHandler {
    public final byte kind;

    public ErrorHandler(byte kind) {
        this.kind = kind;
    }

    public Object invoke(Object result) {
        return null;
    }

    /** A painter met a style it has no branch for; it draws nothing and gives null. */
    public static void unreachable() {
        android.util.Log.w("RGBBeat", "no branch for this style");
    }

    public static void fail() {
        unreachable();
    }
}
