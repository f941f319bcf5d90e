/*
 * Full-screen transparent view that wipes its canvas on every draw and hands the real drawing to a
 * LightRenderer, logging any error from it instead of letting it propagate.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

/**
 * Canvas view that draws the translucent light bars.
 */
public final class LightOverlayView extends View {

    private static final String TAG = "RGBBeat/Light";

    private final LightRenderer renderer;

    public LightOverlayView(Context context, LightRenderer renderer) {
        super(context);
        this.renderer = renderer;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Clearing first removes the previous frame, so the renderer always starts from full
            // transparency.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            renderer.draw(canvas, getWidth(), getHeight());
        } catch (Throwable t) {
            DiagLog.w(TAG, "overlay draw error: " + t);
        }
    }
}
