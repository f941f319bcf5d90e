/*
 * Stand-in for Compose's canvas, over Android's; pivots are packed offsets.
 */
package unnamed;


public final class Canvas {
    public final android.graphics.Canvas canvas;

    public Canvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    public int save() {
        return canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void scale(float sx, float sy, long pivot) {
        canvas.scale(sx, sy, Brush.x(pivot), Brush.y(pivot));
    }

    public void scaleAround(float sx, float sy, long pivot) {
        scale(sx, sy, pivot);
    }

    public void rotate(float degrees, long pivot) {
        canvas.rotate(degrees, Brush.x(pivot), Brush.y(pivot));
    }

    public void clipPath(Path path) {
        canvas.clipPath(path);
    }
}
