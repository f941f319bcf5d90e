/*
 * Draw callback for the navigation indicator. It paints layered circles and strokes around the
 * centre of the draw area, sized from its smaller dimension. NowPlayingState animates it: phase
 * raises glow alpha and shows a shrinking ring, wave rotates and wobbles 64 radial strokes and
 * spins the selected frame, and scale feeds the stroke amplitude. The selected flag chooses
 * between a square with a rotating frame and a right-pointing triangle.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class NavIndicatorDrawer implements DrawLambda {

    public final NowPlayingState navState;
    public final long tint;
    public final boolean selected;
    public final AppColors palette;

    public NavIndicatorDrawer(NowPlayingState navState, long tint, boolean selected, AppColors palette) {
        this.navState = navState;
        this.tint = tint;
        this.selected = selected;
        this.palette = palette;
    }

    @Override
    public final Object apply(Object receiver) {
        DrawScopeCanvas drawScope = (DrawScopeCanvas) receiver;
        Objects.requireNonNull(drawScope);
        // The centre: the high 32 bits of the packed size are the width, the low 32 the height.
        // For a 100×80 area: midX 50, midY 40, sliderRadius 40 − 6 = 34.
        float midX = Float.intBitsToFloat((int) (drawScope.getSize() >> 32)) / 2.0f;
        float midY = Float.intBitsToFloat((int) (drawScope.getSize() & 0xFFFFFFFFL)) / 2.0f;
        float sliderRadius = (SizeMath.minDimension(drawScope.getSize()) / 2.0f) - 6.0f;
        NowPlayingState state = this.navState;
        AnimatedFloat phase = state.phase;
        AnimatedFloat wave = state.wave;
        float phaseValue = phase.getFloat();
        float scale = state.scale.getFloat();
        boolean isSelected = this.selected;
        // A selected indicator starts with a brighter outer glow (0.3 against 0.1).
        float baseAlpha = isSelected ? 0.3f : 0.1f;
        Color[] glowStops = new Color[2];
        // Phase adds up to 0.18 of alpha: selected with phase 0.5 gives 0.3 + 0.09 = 0.39.
        long glowInner = Color.copyWithAlpha(baseAlpha + (0.18f * phaseValue), this.tint);
        glowStops[0] = new Color(glowInner);
        long transparent = Color.Transparent;
        glowStops[1] = new Color(transparent);
        List glowColors = ComposeCollections.listOf(glowStops);
        // Points are packed as two float bit patterns in one long.
        long glowCenter = ((long) Float.floatToRawIntBits(midX)) << 32
                | (Float.floatToRawIntBits(midY) & 0xffffffffL);
        float glowRadius = sliderRadius * 1.02f;
        RadialGradient glowBrush = new RadialGradient(glowColors, glowCenter, glowRadius);
        DrawScopeCanvas.drawCircle(drawScope, glowBrush, glowRadius,
                (((long) Float.floatToRawIntBits(midX)) << 32) | (Float.floatToRawIntBits(midY) & 0xffffffffL),
                120);

        // The ring is skipped for near-zero phase. At phase 1 its radius is 0.45 × sliderRadius
        // and its stroke width is 8; at phase 0.1 the radius is 0.945 × sliderRadius and the width
        // is 2.6.
        if (phaseValue > 0.02f) {
            long ringStroke = Color.copyWithAlpha(0.35f * phaseValue, this.tint);
            float ringWidth = (1.0f - (phaseValue * 0.55f)) * sliderRadius;
            long ringCenter = ((long) Float.floatToRawIntBits(midX)) << 32
                    | (Float.floatToRawIntBits(midY) & 0xffffffffL);
            StrokeStyle ringStrokeStyle = new StrokeStyle(phaseValue * 6.0f + 2.0f, 0.0f, 0, 0, 30);
            DrawScopeCanvas.drawCircleStroke(drawScope, ringStroke, ringWidth, ringCenter, ringStrokeStyle, 104);
        }
        // The 64 strokes are evenly spaced: t steps by 1/64, so the angles cover 360 degrees in
        // 5.625-degree steps before the wave rotation is added.
        for (int i = 0; i < 64; i++) {
            float t = i / 64.0f;
            float theta = (wave.getFloat() * 8.0f) + (360.0f * t);
            // t × 6.28 × 3 gives about three sine cycles around the circle, and wave shifts the
            // pattern over time.
            float wobble = (float) Math.sin((wave.getFloat() * 1.6f) + (t * 6.28f * 3.0f));
            float amp = DiagFormat.lerp(wobble, 0.5f, 0.7f, DiagFormat.lerp(phaseValue, 0.9f, 2.2f * scale + 0.4f, sliderRadius * 0.1f));
            // Each stroke starts on a circle at 0.62 × sliderRadius and extends outward by amp
            // along the same angle.
            float ringRadius = 0.62f * sliderRadius;
            double thetaRad = Math.toRadians(theta);
            double r1 = ringRadius;
            float x1 = midX + (float) (Math.cos(thetaRad) * r1);
            float y1 = (float) (Math.sin(thetaRad) * r1) + midY;
            double r2 = ringRadius + amp;
            float x2 = midX + (float) (Math.cos(thetaRad) * r2);
            float y2 = (float) (Math.sin(thetaRad) * r2) + midY;
            // Strokes alternate between the tint (even indices) and the palette highlight (odd
            // indices).
            long dotColor = i % 2 == 0
                    ? Color.copyWithAlpha(0.65f, this.tint)
                    : Color.copyWithAlpha(0.55f, this.palette.highlight);

            long from = ((long) Float.floatToRawIntBits(x1)) << 32
                    | (Float.floatToRawIntBits(y1) & 0xffffffffL);
            long to = (((long) Float.floatToRawIntBits(x2)) << 32
                    | (Float.floatToRawIntBits(y2) & 0xffffffffL));
            DrawScopeCanvas.drawLine(drawScope, dotColor, from, to, 2.2f, 480);
        }
        // The sphere gradient's centre is shifted up and left by 0.12 and 0.15 of the radius,
        // while the circle itself stays centred, which places the bright spot off-centre.
        float offX = midX - (0.12f * sliderRadius);
        float offY = midY - (0.15f * sliderRadius);
        List sphereColors = ComposeCollections.listOf(new Color[]{new Color(ColorKt.colorFromInt(872415231)), new Color(ColorKt.colorFromInt(301989887)), new Color(Color.Transparent)});
        long sphereCenter = ((long) Float.floatToRawIntBits(offX)) << 32
                | (Float.floatToRawIntBits(offY) & 0xffffffffL);
        float sphereRadius = 0.56f * sliderRadius;
        RadialGradient sphereBrush = new RadialGradient(sphereColors, sphereCenter, sphereRadius);
        DrawScopeCanvas.drawCircle(drawScope, sphereBrush, sphereRadius,
                (((long) Float.floatToRawIntBits(midX)) << 32) | (Float.floatToRawIntBits(midY) & 0xffffffffL),
                120);
        // A thin outline rim at 0.6 alpha traces the sphere's edge.
        long sphereStroke = Color.copyWithAlpha(0.6f, this.palette.outline);
        StrokeStyle sphereStrokeStyle = new StrokeStyle(1.2f, 0.0f, 0, 0, 30);
        DrawScopeCanvas.drawCircleStroke(drawScope, sphereStroke, sphereRadius,
                (((long) Float.floatToRawIntBits(midX)) << 32) | (Float.floatToRawIntBits(midY) & 0xffffffffL),
                sphereStrokeStyle, 104);
        List glow2Colors = ComposeCollections.listOf(new Color[]{new Color(Color.copyWithAlpha(0.55f, this.tint)),
                new Color(Color.copyWithAlpha(0.08f, this.tint)),
                new Color(Color.Transparent)});
        long glow2Center = (((long) Float.floatToRawIntBits(midX)) << 32)
                | (Float.floatToRawIntBits(midY) & 0xffffffffL);
        // The inner glow spans half the radius and fades from the tint at 0.55 through 0.08 to
        // transparent.
        float glow2Radius = sliderRadius * 0.5f;
        RadialGradient glow2Brush = new RadialGradient(glow2Colors, glow2Center, glow2Radius);
        DrawScopeCanvas.drawCircle(drawScope, glow2Brush, glow2Radius,
                (((long) Float.floatToRawIntBits(midX)) << 32) | (Float.floatToRawIntBits(midY) & 0xffffffffL),
                120);

        if (isSelected) {
            // Offsetting by sq on both axes and using side 2 × sq centres the square on (midX,
            // midY).
            float sq = 0.085f * sliderRadius;
            long sqColor = Color.copyWithAlpha(0.92f, Color.BLACK);
            long sqOffset = (((long) Float.floatToRawIntBits(midX - sq)) << 32)
                    | (Float.floatToRawIntBits(midY - sq) & 0xffffffffL);
            float sqSide = sq * 2.0f;
            // The corner radius packs 4.0 for both axes.
            DrawScopeCanvas.drawRect(drawScope, sqColor, sqOffset,
                    (((long) Float.floatToRawIntBits(sqSide)) << 32) | (Float.floatToRawIntBits(sqSide) & 0xffffffffL),
                    4611686019501129728L, 240);
            // The frame's angle is wave × 40 degrees, pivoting on the centre.
            float rotation = wave.getFloat() * 40.0f;
            long pivot = (((long) Float.floatToRawIntBits(midX)) << 32)
                    | (Float.floatToRawIntBits(midY) & 0xffffffffL);
            DrawContext drawScopeGraphicsScope = drawScope.acquireEntry();
            // The state is saved before the rotation, and the finally block restores it, so the
            // rotation never reaches later draws, even if drawing throws.
            long restore = drawScopeGraphicsScope.save();
            drawScopeGraphicsScope.getTransform().begin();
            try {
                Canvas canvas = drawScopeGraphicsScope.canvas;
                canvas.rotate(rotation, pivot);
                long frameColor = Color.copyWithAlpha(0.55f, this.palette.tertiary);
                // An inset of 0.3 × sliderRadius with a side of 0.6 × sliderRadius keeps the frame
                // centred before rotation.
                float frameInset = 0.3f * sliderRadius;
                long frameOffset = (((long) Float.floatToRawIntBits(midX - frameInset)) << 32)
                        | (Float.floatToRawIntBits(midY - frameInset) & 0xffffffffL);
                float frameSide = sliderRadius * 0.6f;
                drawScope.drawRectStroke(frameColor, frameOffset,
                        (((long) Float.floatToRawIntBits(frameSide)) << 32) | (Float.floatToRawIntBits(frameSide) & 0xffffffffL),
                        new StrokeStyle(1.5f, 0.0f, 0, 0, 30));
            } finally {
                DiagFormat.restore(drawScopeGraphicsScope, restore);
            }
        } else {
            Path trianglePath = PathKt.newPath();
            // The triangle's base sits 0.05 × sliderRadius left of centre and spans 0.15 ×
            // sliderRadius vertically; its tip lies 0.075 × sliderRadius to the right, at midY.
            trianglePath.moveTo(midX - (0.05f * sliderRadius), midY - (sliderRadius * 0.075f));
            trianglePath.lineTo(midX + (sliderRadius * 0.075f), midY);
            trianglePath.lineTo(midX - (0.05f * sliderRadius), midY + (sliderRadius * 0.075f));
            trianglePath.close();
            DrawScopeCanvas.drawPath(drawScope, trianglePath, Color.copyWithAlpha(0.9f, Color.BLACK), null, 60);
        }
        return Unit.INSTANCE;
    }
}
