/*
 * Searches a view tree for tagged views, descending only into views present in trackedViews and
 * visiting children from last to first, with the first non-null child result being returned.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ViewTagRegistry {
    
    public static final ArrayList sharedList = new ArrayList();
    
    public SparseArray viewTags;
    
    public WeakHashMap trackedViews;
    
    public WeakReference hostRef;

    public final View findTaggedView(View rootView) {
        if (this.trackedViews != null && this.trackedViews.containsKey(rootView)) {
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)rootView;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
                    View view = this.findTaggedView(viewGroup.getChildAt(i));
                    if (view != null) {
                        return view;
                    }
                }
            }
            // A view's own tag list is checked only after its children return null; a non-empty
            // list triggers TagHandler.handle, while the method itself still falls through to
            // null.
            ArrayList arrayList = (ArrayList)rootView.getTag(2131165280);
            if (arrayList != null) {
                int last = arrayList.size() - 1;
                if (last >= 0) {
                    TagHandler.handle();
                }
            }
        }
        return null;
    }
}
