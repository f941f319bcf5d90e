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

public final class WavePainter implements DrawLambda
{
    public final SceneVariant style;
    public final SceneTheme palette;
    public final float phase;
    public final float scale;
    public final float size;
    public final float intensity;


    public WavePainter(final SceneVariant style, final SceneTheme palette, final float phase,
                final float scale, final float secondaryScale, final float size,
                final float intensity, final float waveAlpha)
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
                final float intBitsToFloat = Float.intBitsToFloat((int)(drawScopeCanvas.getSize() >> 32));
                final float intBitsToFloat2 = Float.intBitsToFloat((int)(drawScopeCanvas.getSize() & 0xFFFFFFFFL));

                // Left and right halves, split by a slanted seam.
                final ScenePath pathBuilder4 = PathFactory.create();
                pathBuilder4.moveTo(0.0f, 0.0f);
                // With width w and height h, the seam meets the top edge at 0.52w + 0.08h and the
                // bottom edge at 0.52w - 0.08h; for a 1000 by 500 canvas that is x 560 at the top
                // and x 480 at the bottom, and the two polygons share that edge.
                final float n = intBitsToFloat * 0.52f;
                final float n2 = intBitsToFloat2 * 0.08f;
                final float n5 = n + n2;
                pathBuilder4.lineTo(n5, 0.0f);
                final float n6 = n - n2;
                pathBuilder4.lineTo(n6, intBitsToFloat2);
                pathBuilder4.lineTo(0.0f, intBitsToFloat2);
                pathBuilder4.close();
                final ScenePath pathBuilder5 = PathFactory.create();
                pathBuilder5.moveTo(n5, 0.0f);
                pathBuilder5.lineTo(intBitsToFloat, 0.0f);
                pathBuilder5.lineTo(intBitsToFloat, intBitsToFloat2);
                pathBuilder5.lineTo(n6, intBitsToFloat2);
                pathBuilder5.close();

                final DrawContext drawContext = drawScopeCanvas.drawContext();
                // The outer save holds the clip and the inner save holds the zoom, so restoring
                // them in reverse order undoes the zoom and then the clip.
                final long begin = drawContext.save();
                drawContext.transform().begin();
                final float half;
                final float centerY;
                final boolean accentEnabled;
                try
                {
                    ((Canvas2)drawContext.canvas).clipPath(pathBuilder4);
                    final DrawContext drawContext2 = drawScopeCanvas.drawContext();
                    final long save = drawContext2.save();
                    drawContext2.transform().begin();
                    try
                    {
                        final Canvas2 canvas = (Canvas2)drawContext2.canvas;
                        half = 0.5f;
                        centerY = intBitsToFloat2 * 0.5f;
                        // Zooms by 1.25 around (0.28w, h/2), a point inside the left half, before
                        // the first scene is drawn there.
                        canvas.scaleAround(1.25f, 1.25f,
                                (long)Float.floatToRawIntBits(intBitsToFloat * 0.28f) << 32
                                | Float.floatToRawIntBits(centerY) & 0xFFFFFFFFL);
                        SceneDrawingKt.drawScene(drawScopeCanvas, palette, phase, scale, size, intensity);
                    }
                    catch(final Throwable t)
                    {
                        // On an exception the inner state is restored before rethrowing, and the
                        // outer catch then restores the clip as well.
                        drawContext2.transform().end();
                        drawContext2.restore(save);
                        throw t;
                    }
                    // The accent flag is read once here and reused to pick the right-half scene
                    // and the final glow strength.
                    accentEnabled = palette.isDark;
                    drawContext2.transform().end();
                    drawContext2.restore(save);
                }
                catch(final Throwable t)
                {
                    DrawContextUtil.restoreTransform(drawContext, begin);
                    throw t;
                }
                drawContext.transform().end();
                drawContext.restore(begin);

                final DrawContext drawContext3 = drawScopeCanvas.drawContext();
                final long save2 = drawContext3.save();
                drawContext3.transform().begin();
                try
                {
                    ((Canvas2)drawContext3.canvas).clipPath(pathBuilder5);
                    final DrawContext drawContext4 = drawScopeCanvas.drawContext();
                    final long begin2 = drawContext4.save();
                    drawContext4.transform().begin();
                    try
                    {
                        ((Canvas2)drawContext4.canvas).scaleAround(1.25f, 1.25f,
                                (long)Float.floatToRawIntBits(intBitsToFloat * 0.78f) << 32
                                | Float.floatToRawIntBits(centerY) & 0xFFFFFFFFL);
                        // The right half zooms by 1.25 around (0.78w, h/2); with the accent on it
                        // gets the second scene, otherwise the third.
                        if (accentEnabled)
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
                        drawContext4.transform().end();
                        drawContext4.restore(begin2);
                    }
                }
                finally
                {
                    DrawContextUtil.restoreTransform(drawContext3, save2);
                }

                // Seam line running slightly past both edges.
                final long start = (long)Float.floatToRawIntBits(n5) << 32
                        | Float.floatToRawIntBits(-intBitsToFloat2 * 0.1f) & 0xFFFFFFFFL;
                // Endpoints sit at y = -0.1h under n5 and y = 1.1h under n6; the wide stroke of
                // width 30*scale + 26 is drawn first, and the 2-pixel highlight goes over it.
                final long end = (long)Float.floatToRawIntBits(n6) << 32
                        | Float.floatToRawIntBits(1.1f * intBitsToFloat2) & 0xFFFFFFFFL;
                final long pulse = SceneDrawingKt.hsvColor(intensity, 0.9f, 1.0f);
                final float halfScale = scale * 0.5f;
                DrawScopeCanvas.drawLine(drawScopeCanvas, Color2.withAlpha(halfScale + 0.15f, pulse), start, end, 30.0f * scale + 26.0f, 480);
                final long highlight = Color2.highlight;
                DrawScopeCanvas.drawLine(drawScopeCanvas, Color2.withAlpha(0.4f * scale + 0.55f, highlight), start, end, 2.0f, 480);

                // Spark travelling along the seam, wrapped into [0, 1).
                float progress = phase * 0.04f / 3.0f % 1.0f;
                // Java's % keeps the dividend's sign, so a negative result wraps by adding 1: a
                // phase of -30 gives -0.4 and then 0.6.
                if (progress != 0.0f && Math.signum(progress) != 1.0f)
                {
                    progress += 1.0f;
                }
                // At progress p the spark sits at x = n5 - 0.16h*p, y = h*p, which stays on the
                // seam because n5 - 0.16h equals n6; for 1000 by 500 and p = 0.5 it lands at (520,
                // 250).
                final float sparkX = n5 - intBitsToFloat2 * 0.16f * progress;
                final long sparkColor = Color2.withAlpha(halfScale + 0.5f, pulse);
                final float sparkY = intBitsToFloat2 * progress;
                // A larger halo of radius 18 in the pulse colour comes first, then a core of
                // radius 5 in highlight colour at the same point.
                DrawScopeCanvas.drawCircle(drawScopeCanvas, sparkColor, 18.0f,
                        (long)Float.floatToRawIntBits(sparkX) << 32 | Float.floatToRawIntBits(sparkY) & 0xFFFFFFFFL, null,
                        120);
                DrawScopeCanvas.drawCircle(drawScopeCanvas, Color2.withAlpha(0.8f, highlight), 5.0f,
                        (long)Float.floatToRawIntBits(sparkX) << 32 | Float.floatToRawIntBits(sparkY) & 0xFFFFFFFFL, null,
                        120);

                final Color2[] colors = new Color2[2];
                // Each glow blends a palette tint into the shared accent colour over a radius of
                // 0.45h; the first sits near the bottom left at (0.2w, 0.85h), the second near the
                // top right at (0.85w, 0.2h).
                final long dim = Color2.withAlpha(0.16f, palette.accentColor);
                colors[0] = new Color2(dim);
                final long accentColor = SceneDrawingKt.TRANSPARENT;
                colors[1] = new Color2(accentColor);
                final List list = ComposeCollections.asList(colors);
                final float glowX = intBitsToFloat * 0.2f;
                final float glowY = intBitsToFloat2 * 0.85f;
                final long glowCenter = (long)Float.floatToRawIntBits(glowX) << 32 | Float.floatToRawIntBits(glowY) & 0xFFFFFFFFL;
                final float radius = 0.45f * intBitsToFloat2;
                DrawScopeCanvas.drawBrushCircle(drawScopeCanvas, new RadialGradient2(list, glowCenter, radius), radius,
                        (long)Float.floatToRawIntBits(glowX) << 32 | Float.floatToRawIntBits(glowY) & 0xFFFFFFFFL, 56);
                final long glow = Color2.withAlpha(0.14f, palette.glowColor);
                final List list2 = ComposeCollections.asList(new Color2[]
                {
                        new Color2(glow),
                        new Color2(accentColor)
                });
                final float glowX2 = intBitsToFloat * 0.85f;
                final float glowY2 = intBitsToFloat2 * 0.2f;
                final long glowCenter2 = (long)Float.floatToRawIntBits(glowX2) << 32 | Float.floatToRawIntBits(glowY2) & 0xFFFFFFFFL;
                DrawScopeCanvas.drawBrushCircle(drawScopeCanvas, new RadialGradient2(list2, glowCenter2, radius), radius,
                        (long)Float.floatToRawIntBits(glowX2) << 32 | Float.floatToRawIntBits(glowY2) & 0xFFFFFFFFL, 56);
                // The final glow uses 0.75 with the accent on and 0.5 otherwise.
                SceneDrawingKt.drawGlow(drawScopeCanvas, palette, accentEnabled ? 0.75f : half);
                break;
            }
            default:
                // Any other style ordinal goes to the failure handler and yields null instead of
                // the unit instance.
                ErrorHandler.fail();
                return null;
        }
        return CellEntryKt.INSTANCE;
    }
}
