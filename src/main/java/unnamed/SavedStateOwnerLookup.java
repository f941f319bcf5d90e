/*
 * Finds the saved-state owner set as a tag on a view or on one of its parents.
 */
package unnamed;

import android.view.View;

public final class SavedStateOwnerLookup {
    public static Object get(View view) {
        return LifecycleOwnerLookup.find(view, 0x7f07006b);
    }
}
