/*
 * Draws one animated scene into a draw scope, choosing by the style's ordinal among three
 * whole-canvas scenes and a split composition. The split variant clips the canvas into two
 * polygons along a slanted seam, draws a zoomed scene in each, then paints the seam, a spark
 * travelling down it, two radial glows and a final glow pass. Each nested canvas save is matched
 * by a restore on both the normal path and the exception path. apply returns the unit instance on
 * success and null for an unknown ordinal.
 */
package unnamed;

import java.util.List;

public final class ScenePainter implements DrawLambda
{
    public final SceneVariant style;
    public final SceneTheme palette;
    public final float phase;
    public final float scale;
    public final float size;
    public final float intensity;


    public ScenePainter(final SceneVariant style, final SceneTheme palette, final float phase,
                final float scale, final float size, final float intensity,
                final float secondaryScale, final float waveAlpha)
    {
        super();
        this.style = style;
        this.palette = palette;
        this.phase = phase;
        this.scale = scale;
        this.size = size;
        this.intensity = intensity;
    }


    @Override
    public final Object apply(final Object receiver)
    {
        final DrawScopeCanvas drawScopeCanvas = (DrawScopeCanvas)receiver;

        final int ordinal = this.style.ordinal();
        final SceneTheme palette = this.palette;
        final float phase = this.phase;
        final float scale = this.scale;
        final float size = this.size;
        final float intensity = this.intensity;

        switch(ordinal)
        {
            case 0:
                SceneDrawingKt.drawScene(drawScopeCanvas, palette, phase, scale, size, intensity);
                break;
            case 1:
                SceneDrawingKt.drawWaves(drawScopeCanvas, palette, phase, scale, size, intensity);
                break;
            case 2:
                // The third scene takes no intensity argument.
                SceneDrawingKt.drawSunset(drawScopeCanvas, palette, phase, scale, size);
                break;
            case 3:
            {
                // The packed size holds the width's float bits in the high 32 bits and the
                // height's in the low 32 bits.
                final float width = Float.intBitsToFloat((int)(drawScopeCanvas.getSize() >> 32));
                final float height = Float.intBitsToFloat((int)(drawScopeCanvas.getSize() & 0xFFFFFFFFL));

                // Left and right halves, split by a slanted seam.
                final Path leftHalf = PathKt.newPath();
                leftHalf.moveTo(0.0f, 0.0f);
                // With width w and height h, the seam meets the top edge at 0.52w + 0.08h and the
                // bottom edge at 0.52w - 0.08h; for a 1000 by 500 canvas that is x 560 at the top
                // and x 480 at the bottom, and the two polygons share that edge.
                final float seamMiddle = width * 0.52f;
                final float seamSlant = height * 0.08f;
                final float seamTop = seamMiddle + seamSlant;
                leftHalf.lineTo(seamTop, 0.0f);
                final float seamBottom = seamMiddle - seamSlant;
                leftHalf.lineTo(seamBottom, height);
                leftHalf.lineTo(0.0f, height);
                leftHalf.close();
                final Path rightHalf = PathKt.newPath();
                rightHalf.moveTo(seamTop, 0.0f);
                rightHalf.lineTo(width, 0.0f);
                rightHalf.lineTo(width, height);
                rightHalf.lineTo(seamBottom, height);
                rightHalf.close();

                final DrawContext drawContext = drawScopeCanvas.drawContext();
                // The outer save holds the clip and the inner save holds the zoom, so restoring
                // them in reverse order undoes the zoom and then the clip.
                final long begin = drawContext.save();
                drawContext.transform().begin();
                final float half;
                final float centerY;
                final boolean isDark;
                try
                {
                    drawContext.canvas.clipPath(leftHalf);
                    final DrawContext zoomContext = drawScopeCanvas.drawContext();
                    final long save = zoomContext.save();
                    zoomContext.transform().begin();
                    try
                    {
                        final Canvas canvas = zoomContext.canvas;
                        half = 0.5f;
                        centerY = height * 0.5f;
                        // Zooms by 1.25 around (0.28w, h/2), a point inside the left half, before
                        // the first scene is drawn there.
                        canvas.scaleAround(1.25f, 1.25f,
                                (long)Float.floatToRawIntBits(width * 0.28f) << 32
                                | Float.floatToRawIntBits(centerY) & 0xFFFFFFFFL);
                        SceneDrawingKt.drawScene(drawScopeCanvas, palette, phase, scale, size, intensity);
                    }
                    catch(final Throwable t)
                    {
                        // On an exception the inner state is restored before rethrowing, and the
                        // outer catch then restores the clip as well.
                        zoomContext.transform().end();
                        zoomContext.restore(save);
                        throw t;
                    }
                    // The dark flag is read once here and reused to pick the right-half scene
                    // and the final glow strength.
                    isDark = palette.isDark;
                    zoomContext.transform().end();
                    zoomContext.restore(save);
                }
                catch(final Throwable t)
                {
                    DrawContextUtil.restoreTransform(drawContext, begin);
                    throw t;
                }
                drawContext.transform().end();
                drawContext.restore(begin);

                final DrawContext rightClipContext = drawScopeCanvas.drawContext();
                final long save2 = rightClipContext.save();
                rightClipContext.transform().begin();
                try
                {
                    rightClipContext.canvas.clipPath(rightHalf);
                    final DrawContext rightZoomContext = drawScopeCanvas.drawContext();
                    final long begin2 = rightZoomContext.save();
                    rightZoomContext.transform().begin();
                    try
                    {
                        rightZoomContext.canvas.scaleAround(1.25f, 1.25f,
                                (long)Float.floatToRawIntBits(width * 0.78f) << 32
                                | Float.floatToRawIntBits(centerY) & 0xFFFFFFFFL);
                        // The right half zooms by 1.25 around (0.78w, h/2); with a dark theme it
                        // gets the second scene, otherwise the third.
                        if (isDark)
                        {
                            SceneDrawingKt.drawWaves(drawScopeCanvas, palette, phase, scale, size, intensity);
                        }
                        else
                        {
                            SceneDrawingKt.drawSunset(drawScopeCanvas, palette, phase, scale, size);
                        }
                    }
                    finally
                    {
                        rightZoomContext.transform().end();
                        rightZoomContext.restore(begin2);
                    }
                }
                finally
                {
                    DrawContextUtil.restoreTransform(rightClipContext, save2);
                }

                // Seam line running slightly past both edges.
                final long start = (long)Float.floatToRawIntBits(seamTop) << 32
                        | Float.floatToRawIntBits(-height * 0.1f) & 0xFFFFFFFFL;
                // Endpoints sit at y = -0.1h under seamTop and y = 1.1h under seamBottom; the wide stroke of
                // width 30*scale + 26 is drawn first, and the 2-pixel highlight goes over it.
                final long end = (long)Float.floatToRawIntBits(seamBottom) << 32
                        | Float.floatToRawIntBits(1.1f * height) & 0xFFFFFFFFL;
                final long pulse = SceneDrawingKt.hsvColor(intensity, 0.9f, 1.0f);
                final float halfScale = scale * 0.5f;
                DrawScopeCanvas.drawLine(drawScopeCanvas, Color.copyWithAlpha(halfScale + 0.15f, pulse), start, end, 30.0f * scale + 26.0f, 480);
                final long highlight = Color.HIGHLIGHT;
                DrawScopeCanvas.drawLine(drawScopeCanvas, Color.copyWithAlpha(0.4f * scale + 0.55f, highlight), start, end, 2.0f, 480);

                // Spark travelling along the seam, wrapped into [0, 1).
                float progress = phase * 0.04f / 3.0f % 1.0f;
                // Java's % keeps the dividend's sign, so a negative result wraps by adding 1: a
                // phase of -30 gives -0.4 and then 0.6.
                if (progress != 0.0f && Math.signum(progress) != 1.0f)
                {
                    progress += 1.0f;
                }
                // At progress p the spark sits at x = seamTop - 0.16h*p, y = h*p, which stays on the
                // seam because seamTop - 0.16h equals seamBottom; for 1000 by 500 and p = 0.5 it lands at (520,
                // 250).
                final float sparkX = seamTop - height * 0.16f * progress;
                final long sparkColor = Color.copyWithAlpha(halfScale + 0.5f, pulse);
                final float sparkY = height * progress;
                // A larger halo of radius 18 in the pulse colour comes first, then a core of
                // radius 5 in highlight colour at the same point.
                DrawScopeCanvas.drawCircle(drawScopeCanvas, sparkColor, 18.0f,
                        (long)Float.floatToRawIntBits(sparkX) << 32 | Float.floatToRawIntBits(sparkY) & 0xFFFFFFFFL, null,
                        120);
                DrawScopeCanvas.drawCircle(drawScopeCanvas, Color.copyWithAlpha(0.8f, highlight), 5.0f,
                        (long)Float.floatToRawIntBits(sparkX) << 32 | Float.floatToRawIntBits(sparkY) & 0xFFFFFFFFL, null,
                        120);

                final Color[] colors = new Color[2];
                // Each glow fades a palette tint to transparent over a radius of
                // 0.45h; the first sits near the bottom left at (0.2w, 0.85h), the second near the
                // top right at (0.85w, 0.2h).
                final long dim = Color.copyWithAlpha(0.16f, palette.accentColor);
                colors[0] = new Color(dim);
                final long transparent = SceneDrawingKt.TRANSPARENT;
                colors[1] = new Color(transparent);
                final List glowColors = ComposeCollections.asList(colors);
                final float glowX = width * 0.2f;
                final float glowY = height * 0.85f;
                final long glowCenter = (long)Float.floatToRawIntBits(glowX) << 32 | Float.floatToRawIntBits(glowY) & 0xFFFFFFFFL;
                final float radius = 0.45f * height;
                DrawScopeCanvas.drawBrushCircle(drawScopeCanvas, new RadialGradient(glowColors, glowCenter, radius), radius,
                        (long)Float.floatToRawIntBits(glowX) << 32 | Float.floatToRawIntBits(glowY) & 0xFFFFFFFFL, 56);
                final long glow = Color.copyWithAlpha(0.14f, palette.glowColor);
                final List glowColors2 = ComposeCollections.asList(new Color[]
                {
                        new Color(glow),
                        new Color(transparent)
                });
                final float glowX2 = width * 0.85f;
                final float glowY2 = height * 0.2f;
                final long glowCenter2 = (long)Float.floatToRawIntBits(glowX2) << 32 | Float.floatToRawIntBits(glowY2) & 0xFFFFFFFFL;
                DrawScopeCanvas.drawBrushCircle(drawScopeCanvas, new RadialGradient(glowColors2, glowCenter2, radius), radius,
                        (long)Float.floatToRawIntBits(glowX2) << 32 | Float.floatToRawIntBits(glowY2) & 0xFFFFFFFFL, 56);
                // The final glow uses 0.75 with a dark theme and 0.5 otherwise.
                SceneDrawingKt.drawGlow(drawScopeCanvas, palette, isDark ? 0.75f : half);
                break;
            }
            default:
                // Any other style ordinal goes to the failure handler and yields null instead of
                // the unit instance.
                ErrorHandler.fail();
                return null;
        }
        return Unit.INSTANCE;
    }
}
