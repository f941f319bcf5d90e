/*
 * The view that holds the screen's composed content.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class ComposeRootView extends FrameLayout {
    public Object parentContext;
    public ComposableContent content;

    public ComposeRootView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parentContext) {
        this.parentContext = parentContext;
    }

    public void setContent(ComposableContent content) {
        this.content = content;
    }
}
