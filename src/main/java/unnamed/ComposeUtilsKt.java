/*
 * Shared helpers of the main screen's parts. logError writes one warning line to DiagLog: the
 * message, then the throwable's text.
 */
package unnamed;

import io.github.alranex.rgbbeat.data.DiagLog;

public final class ComposeUtilsKt {
    private ComposeUtilsKt() {}

    public static void logError(String msg, Throwable t, String tag) {
        DiagLog.w(tag, msg + t);
    }
}
