/*
 * Stand-in: the DrawScope that a canvas node hands to its draw lambda, with the draw calls under
 * the names the icon and scene painters use.
 */
package unnamed;

import android.graphics.Canvas;

public final class DrawScopeCanvas extends DrawScope {
    public DrawScopeCanvas(Canvas canvas, float width, float height) {
        super(canvas, width, height);
    }

    public long size() {
        return getSize();
    }

    public static void drawCircle(DrawScope scope, long color, float radius, long center, StrokeStyle style, int mask) {
        fillCircle(scope, color, radius, center, style, mask);
    }

    public static void drawCircle(DrawScope scope, Brush brush, float radius, long center, int mask) {
        fillCircleBrush(scope, brush, radius, center, mask);
    }

    public static void drawCircleStroke(DrawScope scope, long color, float radius, long center, StrokeStyle style, int mask) {
        fillCircle(scope, color, radius, center, style, mask);
    }

    /** A filled rectangle with corners rounded by the packed radius. */
    public static void drawRect(DrawScope scope, long color, long topLeft, long size, long cornerRadius, int mask) {
        float left = Brush.x(topLeft), top = Brush.y(topLeft);
        scope.canvas().drawRoundRect(left, top, left + Brush.x(size), top + Brush.y(size),
                Brush.x(cornerRadius), Brush.y(cornerRadius), scope.paint(color, null));
    }

    public void drawRectStroke(long color, long topLeft, long size, StrokeStyle style) {
        drawRectColor(this, color, topLeft, size, style, 3, 104);
    }

    public DrawContext acquireEntry() {
        return drawContext;
    }

    public static void drawBrushCircle(DrawScope scope, Brush brush, float radius, long center, int mask) {
        fillCircleBrush(scope, brush, radius, center, mask);
    }

    public static void drawPath(DrawScope scope, android.graphics.Path path, long color, StrokeStyle style, int mask) {
        drawPathColor(scope, path, color, style, mask);
    }
}
