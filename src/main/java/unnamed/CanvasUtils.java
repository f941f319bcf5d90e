/*
 * Shared Canvas instance plus an accessor that exposes the platform Canvas inside a
 * CanvasProvider.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.Objects;

public abstract class CanvasUtils {

    public static final Canvas sharedCanvas = new Canvas();

    public static final Canvas getCanvas(CanvasProvider canvasProvider) {
        Objects.requireNonNull(canvasProvider);
        // Works only when the provider is a CanvasWrapper; any other implementation fails the
        // cast.
        return ((CanvasWrapper) canvasProvider).canvas;
    }

}
