/*
 * Stand-in for Compose's DrawScope, over an Android canvas. Offsets and sizes are packed longs
 * (x or width in the high 32 bits). The int mask of each draw call marks the arguments left at
 * their defaults: bit 1 the top-left or radius, bit 2 the size or centre, then alpha and style.
 */
package unnamed;

import android.graphics.Paint;

public class DrawScope {
    public final DrawContext drawContext;

    public DrawScope(android.graphics.Canvas canvas, float width, float height) {
        drawContext = new DrawContext(new Canvas(canvas), pack(width, height));
    }

    public long getSize() {
        return drawContext.getSize();
    }

    public DrawContext getDrawContext() {
        return drawContext;
    }

    public DrawContext drawContext() {
        return drawContext;
    }

    static long pack(float x, float y) {
        return (long) Float.floatToRawIntBits(x) << 32 | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL);
    }

    float width() {
        return Brush.x(getSize());
    }

    float height() {
        return Brush.y(getSize());
    }

    android.graphics.Canvas canvas() {
        return drawContext.canvas.canvas;
    }

    Paint paint(long color, StrokeStyle style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ColorKt.toArgb(color));
        if (style != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.width);
            paint.setStrokeMiter(style.miter);
            paint.setStrokeCap(style.cap == 1 ? Paint.Cap.ROUND : style.cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        }
        return paint;
    }

    Paint paint(Brush brush, float alpha) {
        Paint paint = paint(ColorKt.colorFromInt(0xFF000000), null);
        paint.setShader(brush.shader(width(), height()));
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        return paint;
    }

    void rect(long topLeft, long size, int mask, Paint paint) {
        if ((mask & 2) != 0) topLeft = 0L;
        float left = Brush.x(topLeft), top = Brush.y(topLeft);
        float w = (mask & 4) != 0 ? width() - left : Brush.x(size);
        float h = (mask & 4) != 0 ? height() - top : Brush.y(size);
        canvas().drawRect(left, top, left + w, top + h, paint);
    }

    void circle(float radius, long center, int mask, Paint paint) {
        if ((mask & 2) != 0) radius = Math.min(width(), height()) / 2f;
        if ((mask & 4) != 0) center = pack(width() / 2f, height() / 2f);
        canvas().drawCircle(Brush.x(center), Brush.y(center), radius, paint);
    }

    public static void fillRect(DrawScope scope, Brush brush, long topLeft, long size, float alpha, StrokeStyle style, int mask) {
        scope.rect(topLeft, size, mask, scope.paint(brush, (mask & 8) != 0 ? 1f : alpha));
    }

    public static void drawRectColor(DrawScope scope, long color, long topLeft, long size, StrokeStyle style, int blendMode, int mask) {
        scope.rect(topLeft, size, mask, scope.paint(color, (mask & 16) != 0 ? null : style));
    }

    public static void fillCircleBrush(DrawScope scope, Brush brush, float radius, long center, int mask) {
        scope.circle(radius, center, mask, scope.paint(brush, 1f));
    }

    public static void fillCircle(DrawScope scope, long color, float radius, long center, StrokeStyle style, int mask) {
        scope.circle(radius, center, mask, scope.paint(color, (mask & 16) != 0 ? null : style));
    }

    public static void drawLine(DrawScope scope, long color, long start, long end, float strokeWidth, int mask) {
        Paint paint = scope.paint(color, new StrokeStyle(strokeWidth, 4f, 0, 0, 0));
        scope.canvas().drawLine(Brush.x(start), Brush.y(start), Brush.x(end), Brush.y(end), paint);
    }

    public static void drawPathColor(DrawScope scope, android.graphics.Path path, long color, StrokeStyle style, int mask) {
        scope.canvas().drawPath(path, scope.paint(color, style));
    }

    public static void fillPathBrush(DrawScope scope, android.graphics.Path path, Brush brush, float alpha, StrokeStyle style,
                                     int blendMode, int mask) {
        scope.canvas().drawPath(path, scope.paint(brush, (mask & 4) != 0 ? 1f : alpha));
    }
}
