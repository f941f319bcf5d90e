/*
 * The view that holds the screen's composed content.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class ComposeRootView extends FrameLayout {
    public Object parentContext;
    public ComposableContent content;
    private boolean pending;

    public ComposeRootView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parentContext) {
        this.parentContext = parentContext;
    }

    public void setContent(ComposableContent content) {
        this.content = content;
        Recomposer.register(this);
        compose();
    }

    /** Builds the content's views anew. */
    public void compose() {
        pending = false;
        removeAllViews();
        if (content != null) content.invoke(null, new Composer(this), 1);
    }

    /** Composes again on the main thread, once for any number of state writes before it. */
    public void invalidateComposition() {
        if (!pending) {
            pending = true;
            post(this::compose);
        }
    }
}
