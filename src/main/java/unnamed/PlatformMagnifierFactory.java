/*
 * Singleton MagnifierFactory. isSupported reports false, and create wraps a platform
 * android.widget.Magnifier, attached to the given view, in a MagnifierWrapper.
 */
package unnamed;

import android.view.View;
import android.widget.Magnifier;

public final class PlatformMagnifierFactory implements MagnifierFactory {
    public static final PlatformMagnifierFactory instance = new PlatformMagnifierFactory();

    @Override // unnamed.MagnifierFactory
    public final boolean isSupported() {
        return false;
    }

    @Override // unnamed.MagnifierFactory
    public final MagnifierHandle create(View view, boolean useDefaults, long size, float width, float height, boolean clippingEnabled, Density density, float zoom) {
        return new MagnifierWrapper(new Magnifier(view));
    }
}
