/*
 * Stand-in for Compose's draw context: the canvas, its transform (the same canvas) and the size
 * being drawn; save and restore go by the canvas's save count.
 */
package unnamed;

public final class DrawContext {
    public final Canvas canvas;
    public final Canvas transform;
    private long size;

    public DrawContext(Canvas canvas, long size) {
        this.canvas = canvas;
        this.transform = canvas;
        this.size = size;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long save() {
        return canvas.save();
    }

    public void restore(long saveCount) {
        canvas.canvas.restoreToCount((int) saveCount);
    }

    /** Brackets a batch of transform changes; the Android canvas applies each at once. */
    public DrawContext transform() {
        return this;
    }

    public DrawContext getTransform() {
        return this;
    }

    public void begin() {
    }

    public void end() {
    }
}
