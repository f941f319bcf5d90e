/*
 * The main screen's root content.
 */
package unnamed;

import io.github.alranex.rgbbeat.ui.MainActivity;

public final class ActivityContentLambda implements ComposableFunction {
    public final MainActivity activity;
    public final byte kind;

    public ActivityContentLambda(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object apply(Object composer, Object changed) {
        return null;
    }
}
