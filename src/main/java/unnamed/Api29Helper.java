/*
 * API 29 edge-to-edge steps: the decor view lays its content out behind the bars, and the system
 * draws no contrast scrim behind the status bar.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class Api29Helper {
    public static void applyToDecorView(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void applyToWindow(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
