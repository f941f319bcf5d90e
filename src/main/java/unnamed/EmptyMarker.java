/*
 * A marker object told apart by kind. Kind 13 is the contract of the permission launcher: its
 * result maps each requested permission to whether it was granted.
 */
package unnamed;

import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EmptyMarker {
    public final byte kind;

    public EmptyMarker(byte kind) {
        this.kind = kind;
    }

    public Map<String, Boolean> parseResult(String[] permissions, int[] grantResults) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
