/*
 * A callback told apart by kind. Kind 16 takes the main screen's permission result; onResume
 * checks the permissions again, so the result asks for nothing more.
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
}
