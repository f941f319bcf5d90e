/*
 * Shared helpers of the main screen's parts. logError writes one warning line to DiagLog: the
 * message, then the throwable's text.
 */
package unnamed;

public final class ComposeUtilsKt {
    private ComposeUtilsKt() {}

    public static void logError(String msg, Throwable t, String tag) {
        DiagFormat.logError(msg, t, tag);
    }
}
