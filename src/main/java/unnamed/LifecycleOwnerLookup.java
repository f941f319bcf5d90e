/*
 * Finds the lifecycle owner set as a tag on a view or on one of its parents.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

public final class LifecycleOwnerLookup {
    public static final int TAG = 0x7f070068;

    public static Object get(View view) {
        return find(view, TAG);
    }

    /** The first non-null tag under key, walking from view up through its parents. */
    public static Object find(View view, int key) {
        Object owner = view.getTag(key);
        ViewParent parent = view.getParent();
        while (owner == null && parent instanceof View) {
            owner = ((View) parent).getTag(key);
            parent = parent.getParent();
        }
        return owner;
    }
}
