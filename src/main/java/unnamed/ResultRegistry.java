/*
 * Keeps the request codes of an activity's registered launchers. onLaunch asks the activity for the
 * permissions; dispatchResult hands the answer to the callback registered under the code's key.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultRegistry {
    public final Map<Integer, String> requestCodeToKey = new HashMap<>();
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final LinkedHashMap<String, LifecycleContainer> keyToLifecycleContainers = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Map<String, LaunchObserver> keyToCallback = new HashMap<>();
    private final Activity activity;

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public void onLaunch(int requestCode, EmptyMarker contract, Object[] input) {
        activity.requestPermissions((String[]) input, requestCode);
    }

    /** Returns false when no launcher holds the request code. */
    public boolean dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) return false;
        launchedKeys.remove(key);
        LaunchObserver observer = keyToCallback.get(key);
        if (observer != null) {
            observer.callback.invoke(observer.contract.parseResult(permissions, grantResults));
        }
        return true;
    }
}
