/*
 * Small helpers of the main screen.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public final class ComposeHelpers {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
