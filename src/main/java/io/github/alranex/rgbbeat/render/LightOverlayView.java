/*
 * Draws the light animation by passing each frame, with the view's current size, to LightRenderer,
 * on a software layer over a transparent background.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import io.github.alranex.rgbbeat.data.DiagLog;

public final class LightOverlayView extends View {
    private static final String TAG = "RGBBeat/Light";
    private final LightRenderer renderer;

    public LightOverlayView(Context ctx, LightRenderer renderer) {
        super(ctx);
        this.renderer = renderer;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Clears every pixel first so nothing from the previous frame remains under the new
            // one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            renderer.draw(canvas, getWidth(), getHeight());
        } catch (Throwable t) {
            DiagLog.w(TAG, "overlay draw error: " + t);
        }
    }
}
