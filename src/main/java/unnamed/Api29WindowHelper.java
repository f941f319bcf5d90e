/*
 * API 29 edge-to-edge step: the system draws no contrast scrim behind the navigation bar, which
 * gets its scrim colour from the bar style instead.
 */
package unnamed;

import android.view.Window;

public final class Api29WindowHelper {
    public static void apply(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
