/*
 * Builds animated backgrounds in two layers. The two composable entry points compare their
 * arguments with the previous composition. They keep one remembered draw object, rebuild it only
 * when an argument changed or no object exists yet, and pass it to the canvas. The three scene
 * painters (drawScene, drawWaves, drawSunset) each lay down a background gradient, radial glows
 * and a central path. They then finish with the shared drawRipples and drawGlow passes. Every
 * helper reads the canvas size from the DrawScope and passes points as packed longs. Each clipped
 * or scaled section is wrapped in a canvas save and a matching restore of the draw state.
 */
package unnamed;

import java.util.List;

/**
 * Drawing routines for the animated scene backgrounds. Offsets and sizes are passed as longs
 * holding two float bit patterns: x in the high 32 bits, y in the low 32 bits.
 */
public abstract class SceneDrawingKt {
    /**
     * Constant zero; nothing in this class reads it.
     */
    public static final int ZERO;
    /**
     * Color built once from int 0. It is reused as the outer stop of every fading gradient in this
     * class.
     */
    public static final long TRANSPARENT;

    static {
        ZERO = 0;
        TRANSPARENT = ColorKt.colorFromInt(0);
    }

    /**
     * Composable wrapper that keys a remembered SceneDrawer on theme, time and intensity and draws
     * it on a canvas filling the modifier.
     */
    public static final void sceneCanvas(SceneTheme theme, float time, float intensity, Modifier modifier, Composer composer, int changedFlags) {
        composer.startRestartGroup(1081266484);
        // Bit flags record which arguments changed since the last composition.
        int dirty = (composer.changed(theme) ? 4 : 2) | changedFlags | (composer.changed(time) ? 32 : 16) | (composer.changed(intensity) ? 256 : 128) | 24576;
        // The mask keeps bit 0 plus the "unchanged" bit of each slot. A slot that reported a
        // change lacks that bit, so the comparison fails and the body runs instead of skipping.
        if (composer.shouldExecute(dirty & 1, (dirty & 9363) != 9362)) {
            // A slot equal to 4 marks that argument as changed since the last composition.
            boolean themeChanged = (dirty & 14) == 4;
            boolean timeChanged = (dirty & 112) == 32;
            boolean intensityChanged = (dirty & 896) == 256;
            Object cached = composer.rememberedValue();
            // The drawer is rebuilt when any keyed argument changed or the slot is still empty on
            // first composition. Otherwise the same instance is reused, so the canvas receives an
            // identical lambda.
            if (themeChanged | timeChanged | intensityChanged || cached == ComposerDefaults.EMPTY) {
                cached = new SceneDrawer(theme, time, intensity);
                composer.updateRememberedValue(cached);
            }
            // The cached object must implement DrawLambda, because it is cast here.
            CanvasKt.canvas(modifier, (DrawLambda) cached, composer, 6);
        } else {
            composer.skipToGroupEnd();
        }
        // A non-null scope means this group can be recomposed on its own. The stored block replays
        // the call with the same arguments and flags.
        RecomposeScope recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            recomposeScope.updateBlock = new SceneLambda(theme, time, intensity, modifier, changedFlags);
        }
    }

    /**
     * Same remember-and-draw pattern as sceneCanvas, keyed on nine arguments, with the variant
     * compared through its ordinal.
     */
    public static final void sceneVariantCanvas(SceneVariant sceneVariant, SceneTheme sceneTheme, float time, float intensity, float pulse, float hue, float shimmer, float sway, Modifier modifier, Composer composer, int changedFlags) {
        composer.startRestartGroup(2048860184);
        // Slots go in argument order, three bits apart: variant at mask 14, theme 112, time 896,
        // intensity 7168, pulse 57344, hue 458752, shimmer 3670016, sway 29360128, modifier at
        // shift 24.
        int dirty = changedFlags | (composer.changed(sceneVariant.ordinal()) ? 4 : 2) | (composer.changed(sceneTheme) ? 32 : 16) | (composer.changed(time) ? 256 : 128) | (composer.changed(intensity) ? 2048 : 1024) | (composer.changed(pulse) ? 16384 : 8192) | (composer.changed(hue) ? 131072 : 65536) | (composer.changed(shimmer) ? 1048576 : 524288) | (composer.changed(sway) ? 8388608 : 4194304) | (composer.changed(modifier) ? 67108864 : 33554432);
        // Adding the nine "unchanged" bits gives 2+16+128+1024+8192+65536+524288+4194304+33554432
        // = 38347922. So the value equals 38347922 exactly when every slot reads unchanged and bit
        // 0 is clear.
        if (composer.shouldExecute(dirty & 1, (dirty & 38347923) != 38347922)) {
            boolean variantChanged = (dirty & 14) == 4;
            boolean themeChanged = (dirty & 112) == 32;
            boolean timeChanged = (dirty & 896) == 256;
            boolean intensityChanged = (dirty & 7168) == 2048;
            boolean pulseChanged = (dirty & 57344) == 16384;
            boolean hueChanged = (dirty & 458752) == 131072;
            boolean shimmerChanged = (dirty & 3670016) == 1048576;
            boolean swayChanged = (dirty & 29360128) == 8388608;
            Object cached = composer.rememberedValue();
            // A change in any of the eight drawing inputs, or an empty slot, replaces the
            // remembered ScenePainter. The modifier is not part of this key.
            if (variantChanged | themeChanged | timeChanged | intensityChanged | pulseChanged | hueChanged | shimmerChanged | swayChanged || cached == ComposerDefaults.EMPTY) {
                ScenePainter painter = new ScenePainter(sceneVariant, sceneTheme, time, intensity, pulse, hue, shimmer, sway);
                composer.updateRememberedValue(painter);
                cached = painter;
            }
            // Shifting right by 24 and masking 14 moves the modifier's slot to the first position.
            // The canvas then learns whether its own first argument changed.
            CanvasKt.canvas(modifier, (DrawLambda) cached, composer, (dirty >> 24) & 14);
        } else {
            composer.skipToGroupEnd();
        }
        // The recompose block captures all ten parameters, so a restart redraws with the values
        // from this call.
        RecomposeScope recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            recomposeScope.updateBlock = new SceneBlock(sceneVariant, sceneTheme, time, intensity, pulse, hue, shimmer, sway, modifier, changedFlags);
        }
    }

    /**
     * Paints a dark gradient, a top halo, a curved body scaled by pulse with glowing strokes,
     * outline strokes, an optional hue tint, then ripples and the edge glow.
     */
    public static final void drawScene(DrawScope drawScope, SceneTheme sceneTheme, float time, float intensity, float pulse, float hue) {
        // The size long holds width in its high 32 bits and height in its low 32 bits, each as
        // float bits.
        float width = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
        float height = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L));
        boolean dark = sceneTheme.isDark;
        long accent = sceneTheme.accentColor;
        // Dark themes outline with a fixed color; light themes use the accent.
        long outlineColor = dark ? ColorKt.colorFromLong(4294933074L) : accent;
        long hueTint = hsvColor(hue, 0.9f, 1.0f);
        // A zero top-left and zero size with the default mask lets fillRect cover the whole
        // canvas.
        DrawScope.fillRect(drawScope, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(ColorKt.colorFromLong(4279960844L)), new Color(ColorKt.colorFromLong(4278452227L))), 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
        long transparent = TRANSPARENT;
        List haloColors = CollectionsKt.listOf(new Color(ColorKt.colorFromInt(872361301)), new Color(transparent));
        float centerX = width * 0.5f;
        float haloY = 0.3f * height;
        // Packs x into the high half and y into the low half. The int is sign-extended when
        // widened, so masking with 4294967295L keeps a negative y's bits from overwriting x.
        long haloCenter = ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(haloY));
        float haloRadius = 0.7f * height;
        DrawScope.fillCircleBrush(drawScope, new RadialGradient(haloColors, haloCenter, haloRadius), haloRadius, haloCenter, 120);
        float top = height * 0.2f;
        float bodyWidth = 0.62f * width;
        float bottom = height * 0.78f;
        float baseWidth = 0.26f * width;
        Path body = PathKt.newPath();
        // The body is symmetric about centerX. It runs from a top edge 0.62 of the width wide,
        // bulging outward, then narrowing to a base 0.26 of the width wide at 0.78 of the height.
        float topHalf = bodyWidth * 0.5f;
        float topY = (0.03f * height) + top;
        body.moveTo(centerX - topHalf, topY);
        float bulge = bodyWidth * 0.62f;
        float bulgeY = (0.16f * height) + top;
        float neck = 0.72f * baseWidth;
        float neckY = bottom - (height * 0.12f);
        float baseHalf = baseWidth * 0.5f;
        // Left side: the curve runs through bulge and neck control points down to the left base
        // corner. The right side mirrors it in reverse, so the path closes back at the top-left.
        body.cubicTo(centerX - bulge, bulgeY, centerX - neck, neckY, centerX - baseHalf, bottom);
        body.lineTo(centerX + baseHalf, bottom);
        body.cubicTo(centerX + neck, neckY, centerX + bulge, bulgeY, centerX + topHalf, topY);
        body.close();
        DrawContext drawContext = drawScope.getDrawContext();
        long savedSize = drawContext.getSize();
        // Everything until the matching restore is drawn under the pulse scale; the outline
        // strokes after it are not.
        drawContext.getCanvas().save();
        try {
            Canvas transform = (Canvas) drawContext.transform;
            // The scale grows by 1.2% per unit of pulse. Example: pulse 1 gives 1.012, anchored at
            // the bottom center so the base stays in place.
            float scale = (0.012f * pulse) + 1.0f;
            transform.scale(scale, scale, ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(bottom)));
            DrawScope.fillPathBrush(drawScope, body, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(ColorKt.colorFromLong(4281010706L)), new Color(ColorKt.colorFromLong(4278845957L)), new Color(ColorKt.colorFromLong(4278452227L))), top, bottom, 8), 0.0f, null, 0, 60);
            float glowBase = intensity * 0.35f;
            // All glowing line alphas derive from intensity. Example: intensity 1 gives 0.35 + 0.1
            // = 0.45 for the top bar, 0.36 for the side strokes and 0.3375 for the rows.
            float lineAlpha = glowBase + 0.1f;
            long lineColor = ColorKt.colorFromLong(4294941818L);
            float lineHalf = 0.16f * width;
            float lineY = 0.33f * height;
            DrawScope.drawLine(drawScope, Color.copyWithAlpha(lineAlpha, lineColor), ((long) Float.floatToRawIntBits(centerX - lineHalf) << 32) | (4294967295L & Float.floatToRawIntBits(lineY)), ((long) Float.floatToRawIntBits(centerX + lineHalf) << 32) | (4294967295L & Float.floatToRawIntBits(lineY)), 3.0f, 480);
            float sideAlpha = 0.8f * lineAlpha;
            float outerX = 0.14f * width;
            float outerY = 0.37f * height;
            float innerX = 0.02f * width;
            float innerY = 0.42f * height;
            DrawScope.drawLine(drawScope, Color.copyWithAlpha(sideAlpha, lineColor), ((long) Float.floatToRawIntBits(centerX - outerX) << 32) | (4294967295L & Float.floatToRawIntBits(outerY)), ((long) Float.floatToRawIntBits(centerX - innerX) << 32) | (4294967295L & Float.floatToRawIntBits(innerY)), 2.5f, 496);
            DrawScope.drawLine(drawScope, Color.copyWithAlpha(sideAlpha, lineColor), ((long) Float.floatToRawIntBits(centerX + outerX) << 32) | (4294967295L & Float.floatToRawIntBits(outerY)), ((long) Float.floatToRawIntBits(centerX + innerX) << 32) | (4294967295L & Float.floatToRawIntBits(innerY)), 2.5f, 496);
            // Three rows step down by 0.075 of the height and narrow by 0.012 of the width. Row 0
            // sits at 0.47h with half-width 0.105w, and row 2 at 0.62h with 0.081w. Each row is
            // split into two strokes leaving a 0.012w gap either side of center.
            for (int row = 0; row < 3; row++) {
                float rowIndex = row;
                float rowY = height * ((0.075f * rowIndex) + 0.47f);
                float rowHalf = width * (0.105f - (rowIndex * 0.012f));
                float rowAlpha = 0.75f * lineAlpha;
                float gap = 0.012f * width;
                DrawScope.drawLine(drawScope, Color.copyWithAlpha(rowAlpha, lineColor), ((long) Float.floatToRawIntBits(centerX - rowHalf) << 32) | (4294967295L & Float.floatToRawIntBits(rowY)), ((long) Float.floatToRawIntBits(centerX - gap) << 32) | (4294967295L & Float.floatToRawIntBits(rowY)), 2.0f, 496);
                DrawScope.drawLine(drawScope, Color.copyWithAlpha(rowAlpha, lineColor), ((long) Float.floatToRawIntBits(centerX + gap) << 32) | (4294967295L & Float.floatToRawIntBits(rowY)), ((long) Float.floatToRawIntBits(centerX + rowHalf) << 32) | (4294967295L & Float.floatToRawIntBits(rowY)), 2.0f, 496);
            }
            long highlight = Color.HIGHLIGHT;
            DrawScope.drawLine(drawScope, Color.copyWithAlpha((intensity * 0.12f) + 0.05f, highlight), ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(height * 0.34f)), ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(height * 0.74f)), 1.5f, 496);
            List shineColors = CollectionsKt.listOf(new Color(Color.copyWithAlpha(glowBase + 0.18f, highlight)), new Color(transparent));
            float shineX = centerX - (0.22f * width);
            long shineCenter = ((long) Float.floatToRawIntBits(shineX) << 32) | (4294967295L & Float.floatToRawIntBits(topY));
            float shineRadius = width * 0.2f;
            DrawScope.fillCircleBrush(drawScope, new RadialGradient(shineColors, shineCenter, shineRadius), shineRadius, shineCenter, 120);
        } catch (Throwable th) {
            ComposeUtilsKt.restoreDrawState(drawContext, savedSize);
            throw th;
        }
        drawContext.getCanvas().restore();
        drawContext.setSize(savedSize);
        // The strokes trace the unscaled path, while the fill above grew with pulse.
        float outlineAlpha = intensity * 0.4f;
        DrawScope.drawPathColor(drawScope, body, Color.copyWithAlpha(0.25f + outlineAlpha, outlineColor), new StrokeStyle(18.0f, 0.0f, 1, 0, 26), 52);
        DrawScope.drawPathColor(drawScope, body, Color.copyWithAlpha(outlineAlpha + 0.5f, dark ? ColorKt.colorFromLong(4294957506L) : accent), new StrokeStyle(2.5f, 0.0f, 1, 0, 26), 52);
        // The hue wash and radial tint appear only above intensity 0.05.
        if (intensity > 0.05f) {
            DrawScope.drawRectColor(drawScope, Color.copyWithAlpha(0.05f * intensity, hueTint), 0L, 0L, null, 12, 62);
            List tintColors = CollectionsKt.listOf(new Color(Color.copyWithAlpha(0.22f * intensity, hueTint)), new Color(transparent));
            float tintY = height * 0.45f;
            long tintCenter = ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(tintY));
            float tintRadius = 0.55f * height;
            DrawScope.fillCircleBrush(drawScope, new RadialGradient(tintColors, tintCenter, tintRadius), tintRadius, tintCenter, 56);
        }
        drawRipples(drawScope, sceneTheme, time, 0.45f);
        drawGlow(drawScope, sceneTheme, 0.9f);
    }

    /**
     * Fills a full-width strip from top to bottom with a horizontal gradient. The gradient is
     * clear at both ends and peaks in the given color at centerX.
     */
    public static final void drawGlowBand(DrawScope drawScope, float centerX, long color, float top, float bottom) {
        float halfWidth = Float.intBitsToFloat((int) (drawScope.getSize() >> 32)) * 0.5f;
        long transparent = TRANSPARENT;
        List colors = CollectionsKt.listOf(new Color(transparent), new Color(color), new Color(transparent));
        // The band reaches a quarter of the canvas width to each side. Example: a width of 400
        // gives a gradient from centerX-100 to centerX+100.
        float bandHalf = halfWidth * 0.5f;
        // The start and end points carry only x, with y left zero, so the gradient varies
        // horizontally.
        long start = (long) Float.floatToRawIntBits(centerX - bandHalf) << 32;
        long end = (long) Float.floatToRawIntBits(centerX + bandHalf) << 32;
        // The top-left is (0, top) and the size is the full width by bottom-top.
        DrawScope.fillRect(drawScope, new LinearGradient(colors, start, end), 4294967295L & Float.floatToRawIntBits(top), ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope.getSize() >> 32))) << 32) | (4294967295L & Float.floatToRawIntBits(bottom - top)), 0.0f, null, 56);
    }

    /**
     * Paints the theme gradient, two corner glows, and two mirrored leaf paths. Each leaf gets
     * clipped rays, hue-tinted strokes, a travelling glow band and an intensity sweep, followed by
     * a lower shade, ripples and the edge glow.
     */
    public static final void drawWaves(DrawScope drawScope, SceneTheme sceneTheme, float time, float intensity, float pulse, float hue) {
        float width = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
        float height = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L));
        boolean dark = sceneTheme.isDark;
        float saturation;
        float value;
        // Dark themes use a brighter, more saturated hue tint than light ones.
        if (dark) {
            saturation = 0.85f;
            value = 1.0f;
        } else {
            value = 0.7f;
            saturation = 0.55f;
        }
        long hueTint = hsvColor(hue, saturation, value);
        DrawScope.fillRect(drawScope, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(sceneTheme.backgroundStart), new Color(sceneTheme.backgroundEnd)), 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
        long transparent = TRANSPARENT;
        List tintColors = CollectionsKt.listOf(new Color(Color.copyWithAlpha(dark ? 0.22f : 0.16f, hueTint)), new Color(transparent));
        float tintX = 0.88f * width;
        float tintY = 0.14f * height;
        long tintCenter = ((long) Float.floatToRawIntBits(tintX) << 32) | (4294967295L & Float.floatToRawIntBits(tintY));
        float tintRadius = 0.62f * height;
        DrawScope.fillCircleBrush(drawScope, new RadialGradient(tintColors, tintCenter, tintRadius), tintRadius, tintCenter, 120);
        List glowColors = CollectionsKt.listOf(new Color(Color.copyWithAlpha(dark ? 0.18f : 0.1f, sceneTheme.glowColor)), new Color(transparent));
        float tenthWidth = width * 0.1f;
        float glowY = 0.42f * height;
        long glowCenter = ((long) Float.floatToRawIntBits(tenthWidth) << 32) | (4294967295L & Float.floatToRawIntBits(glowY));
        float glowRadius = height * 0.5f;
        DrawScope.fillCircleBrush(drawScope, new RadialGradient(glowColors, glowCenter, glowRadius), glowRadius, glowCenter, 120);
        // The two leaves sit 0.46 of a leaf's width either side of center. They extend past the
        // bottom edge to 1.06 of the height and lean in opposite directions through the negated
        // tilt.
        float leafWidth = 0.3f * width;
        float centerX = width * 0.5f;
        float tilt = 0.03f * width;
        float leafOffset = 0.46f * leafWidth;
        float top = height * 0.18f;
        float bottom = height * 1.06f;
        Path leftLeaf = buildLeaf(centerX - leafOffset, top, bottom, leafWidth, tenthWidth, tilt);
        Path rightLeaf = buildLeaf(centerX + leafOffset, top, bottom, leafWidth, tenthWidth, -tilt);
        long fillTop;
        long fillBottomArgb;
        if (dark) {
            fillTop = ColorKt.colorFromLong(4280358179L);
            fillBottomArgb = 4278518279L;
        } else {
            fillTop = ColorKt.colorFromLong(4294835192L);
            fillBottomArgb = 4292464580L;
        }
        long fillBottom = ColorKt.colorFromLong(fillBottomArgb);
        // The fill gradient runs vertically from top to bottom; both points carry only a y
        // coordinate.
        for (Path leaf : (List<Path>) CollectionsKt.listOf(leftLeaf, rightLeaf)) {
            List fillColors = CollectionsKt.listOf(new Color(fillTop), new Color(fillBottom));
            DrawScope.fillPathBrush(drawScope, leaf, new LinearGradient(fillColors, 4294967295L & Float.floatToRawIntBits(top), 4294967295L & Float.floatToRawIntBits(bottom)), 0.0f, null, 0, 60);
        }
        // Rays are clipped to one leaf at a time, so each leaf shows only the rays inside its
        // outline.
        DrawContext leftContext = drawScope.getDrawContext();
        long leftSize = leftContext.getSize();
        leftContext.getCanvas().save();
        try {
            ((Canvas) leftContext.transform).clipPath(leftLeaf);
            drawRays(drawScope, sceneTheme, time, intensity, top, bottom, pulse);
        } catch (Throwable th) {
            ComposeUtilsKt.restoreDrawState(leftContext, leftSize);
            throw th;
        }
        leftContext.getCanvas().restore();
        leftContext.setSize(leftSize);
        DrawContext rightContext = drawScope.getDrawContext();
        long rightSize = rightContext.getSize();
        rightContext.getCanvas().save();
        // Here the finally block restores the draw state on both normal and exceptional exit.
        try {
            ((Canvas) rightContext.transform).clipPath(rightLeaf);
            drawRays(drawScope, sceneTheme, time, intensity, top, bottom, pulse);
        } finally {
            ComposeUtilsKt.restoreDrawState(rightContext, rightSize);
        }
        // Three strokes per leaf go from widest to thinnest: a soft hue halo, a sharper hue edge
        // and a thin highlight edge.
        for (Path leaf : (List<Path>) CollectionsKt.listOf(leftLeaf, rightLeaf)) {
            DrawScope.drawPathColor(drawScope, leaf, Color.copyWithAlpha((0.28f * intensity) + 0.1f, hueTint), new StrokeStyle(14.0f, 0.0f, 1, 0, 26), 52);
            DrawScope.drawPathColor(drawScope, leaf, Color.copyWithAlpha((0.45f * intensity) + 0.35f, hueTint), new StrokeStyle(2.5f, 0.0f, 1, 0, 26), 52);
            DrawScope.drawPathColor(drawScope, leaf, Color.copyWithAlpha(dark ? 0.1f : 0.55f, Color.HIGHLIGHT), new StrokeStyle(1.0f, 0.0f, 0, 0, 30), 52);
        }
        // Wraps the phase into [0, 1) before sweeping the band across the width.
        float phase = 0.06f * time / 8.0f % 1.0f;
        // Java's remainder keeps the sign of the dividend, so a negative phase gets 1 added to
        // land in [0, 1). Example: time -20 gives -0.15, which becomes 0.85. The band then moves
        // from -0.4w to 1.8w, starting and ending off-canvas.
        float bandX = ((phase != 0.0f && Math.signum(phase) != 1.0f) ? phase + 1.0f : phase) * width * 2.2f + (-0.4f * width);
        // On light themes the band alpha is fixed at 0.5; on dark ones it scales with intensity.
        long bandColor = Color.copyWithAlpha(dark ? (0.25f * intensity) + 0.13f : 0.5f, Color.HIGHLIGHT);
        DrawContext leftBandContext = drawScope.getDrawContext();
        long leftBandSize = leftBandContext.getSize();
        leftBandContext.getCanvas().save();
        try {
            ((Canvas) leftBandContext.transform).clipPath(leftLeaf);
            drawGlowBand(drawScope, bandX, bandColor, top, bottom);
        } catch (Throwable th) {
            ComposeUtilsKt.restoreDrawState(leftBandContext, leftBandSize);
            throw th;
        }
        leftBandContext.getCanvas().restore();
        leftBandContext.setSize(leftBandSize);
        DrawContext rightBandContext = drawScope.getDrawContext();
        long rightBandSize = rightBandContext.getSize();
        rightBandContext.getCanvas().save();
        try {
            ((Canvas) rightBandContext.transform).clipPath(rightLeaf);
            drawGlowBand(drawScope, bandX, bandColor, top, bottom);
        } finally {
            ComposeUtilsKt.restoreDrawState(rightBandContext, rightBandSize);
        }
        // The sweep rises as intensity grows. Example: height 1000, top 180 and intensity 0.5 put
        // its center at 580, blending from 460 to 700.
        if (intensity > 0.02f) {
            float sweepY = ((1.0f - intensity) * height * 0.8f) + top;
            float sweepAlpha = intensity * 0.22f;
            List sweepColors = CollectionsKt.listOf(new Color(transparent), new Color(Color.copyWithAlpha(sweepAlpha, hueTint)), new Color(transparent));
            float sweepHalf = height * 0.12f;
            float sweepTop = sweepY - sweepHalf;
            float sweepBottom = sweepY + sweepHalf;
            DrawScope.fillPathBrush(drawScope, leftLeaf, GradientsKt.verticalGradient(sweepColors, sweepTop, sweepBottom, 8), 0.0f, null, 12, 28);
            DrawScope.fillPathBrush(drawScope, rightLeaf, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(transparent), new Color(Color.copyWithAlpha(sweepAlpha, hueTint)), new Color(transparent)), sweepTop, sweepBottom, 8), 0.0f, null, 12, 28);
        }
        List shadeColors = CollectionsKt.listOf(new Color(transparent), new Color(ColorKt.colorFromLong(dark ? 4278583561L : 4293385940L)));
        // The shade gradient starts at y = tintRadius (0.62 of the height) and reaches full color
        // at the bottom edge.
        long shadeStart = 4294967295L & Float.floatToRawIntBits(tintRadius);
        long shadeEnd = 4294967295L & Float.floatToRawIntBits(height);
        DrawScope.fillRect(drawScope, new LinearGradient(shadeColors, shadeStart, shadeEnd), 0L, 0L, 0.0f, null, 126);
        drawRipples(drawScope, sceneTheme, time, dark ? 0.7f : 0.35f);
        drawGlow(drawScope, sceneTheme, dark ? 0.85f : 0.55f);
    }

    /**
     * Paints the theme gradient, warm and cool glows, a tapered tower scaled sideways by pulse, a
     * lamp cap, five pulsing lights, mirrored frames and beams, and a moving sweep. It ends with
     * ripples and the edge glow.
     */
    public static final void drawSunset(DrawScope drawScope, SceneTheme sceneTheme, float time, float intensity, float pulse) {
        float width = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
        float height = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L));
        DrawScope.fillRect(drawScope, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(sceneTheme.backgroundStart), new Color(sceneTheme.backgroundEnd)), 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
        long accent = sceneTheme.accentColor;
        long transparent = TRANSPARENT;
        List warmColors = CollectionsKt.listOf(new Color(Color.copyWithAlpha(0.16f, accent)), new Color(transparent));
        float warmX = width * 0.15f;
        float warmY = height * 0.2f;
        long warmCenter = ((long) Float.floatToRawIntBits(warmX) << 32) | (4294967295L & Float.floatToRawIntBits(warmY));
        float warmRadius = height * 0.6f;
        DrawScope.fillCircleBrush(drawScope, new RadialGradient(warmColors, warmCenter, warmRadius), warmRadius, warmCenter, 120);
        List coolColors = CollectionsKt.listOf(new Color(ColorKt.colorFromInt(574386160)), new Color(transparent));
        float coolX = 0.9f * width;
        float coolRadius = height * 0.5f;
        // The cool glow's center y reuses coolRadius, so it sits at half the height near the right
        // edge.
        long coolCenter = ((long) Float.floatToRawIntBits(coolX) << 32) | (4294967295L & Float.floatToRawIntBits(coolRadius));
        DrawScope.fillCircleBrush(drawScope, new RadialGradient(coolColors, coolCenter, coolRadius), coolRadius, coolCenter, 120);
        float centerX = width * 0.5f;
        float top = height * 0.17f;
        float bottom = 1.02f * height;
        long towerTop = ColorKt.colorFromLong(4279901476L);
        long towerBottom = ColorKt.colorFromLong(4278848529L);
        Path tower = PathKt.newPath();
        // The tower is a trapezoid with a half-width of 0.33w at the top and 0.23w at the base,
        // extending just past the bottom edge.
        float topHalf = 0.66f * width * 0.5f;
        tower.moveTo(centerX - topHalf, top);
        tower.lineTo(centerX + topHalf, top);
        float baseHalf = 0.46f * width * 0.5f;
        tower.lineTo(centerX + baseHalf, bottom);
        tower.lineTo(centerX - baseHalf, bottom);
        tower.close();
        DrawContext drawContext = drawScope.getDrawContext();
        long savedSize = drawContext.getSize();
        drawContext.getCanvas().save();
        try {
            ((Canvas) drawContext.transform).scale((0.006f * pulse) + 1.0f, 1.0f, ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(bottom)));
            DrawScope.fillPathBrush(drawScope, tower, GradientsKt.verticalGradient(CollectionsKt.listOf(new Color(towerTop), new Color(towerBottom)), top, bottom, 8), 0.0f, null, 0, 60);
        } catch (Throwable th) {
            ComposeUtilsKt.restoreDrawState(drawContext, savedSize);
            throw th;
        }
        drawContext.getCanvas().restore();
        drawContext.setSize(savedSize);
        Path lamp = PathKt.newPath();
        float lampTopHalf = 0.085f * width;
        // The lamp cap starts 0.035h above the tower top and widens from half-width 0.085w to 0.1w
        // over 0.055h.
        float lampTop = top - (0.035f * height);
        lamp.moveTo(centerX - lampTopHalf, lampTop);
        lamp.lineTo(centerX + lampTopHalf, lampTop);
        float lampBottomHalf = width * 0.1f;
        float lampHeight = height * 0.055f;
        float lampBottom = top + lampHeight;
        lamp.lineTo(centerX + lampBottomHalf, lampBottom);
        lamp.lineTo(centerX - lampBottomHalf, lampBottom);
        lamp.close();
        // A null style fills the lamp; the next call strokes its outline in the accent color.
        DrawScope.drawPathColor(drawScope, lamp, ColorKt.colorFromLong(4280493872L), null, 60);
        DrawScope.drawPathColor(drawScope, lamp, Color.copyWithAlpha(0.55f, accent), new StrokeStyle(1.5f, 0.0f, 0, 0, 30), 52);
        DrawScope.drawLine(drawScope, Color.copyWithAlpha(0.1f, Color.HIGHLIGHT), ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(lampBottom)), ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(bottom)), 1.2f, 496);
        // Lights step 0.105h apart starting 0.09h below the top. Floor 4 sits at top+0.51h. Each
        // light is a faded halo of radius 7 with a solid dot of radius 3.2.
        for (int floor = 0; floor < 5; floor++) {
            float floorY = ((floor * 0.105f) + 0.09f) * height + top;
            DrawScope.fillCircle(drawScope, Color.copyWithAlpha(ComposeUtilsKt.modulate(intensity, 0.4f, 0.6f, 0.25f), accent), 7.0f, ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(floorY)), null, 120);
            DrawScope.fillCircle(drawScope, sceneTheme.accentColor, 3.2f, ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(floorY)), null, 120);
        }
        long frameColor = Color.copyWithAlpha(0.3f, accent);
        // Iterating -1 and 1 mirrors each pair of frame rectangles to either side of center at
        // 0.16w.
        for (Number side : (List<Number>) CollectionsKt.listOf(new Float[]{-1.0f, 1.0f})) {
            float sideX = (side.floatValue() * width * 0.16f) + centerX;
            DrawScope.drawRectColor(drawScope, frameColor, ((long) Float.floatToRawIntBits(sideX - (0.07f * width)) << 32) | (4294967295L & Float.floatToRawIntBits(top + warmY)), ((long) Float.floatToRawIntBits(0.14f * width) << 32) | (4294967295L & Float.floatToRawIntBits(lampHeight)), new StrokeStyle(1.2f, 0.0f, 0, 0, 30), 0, 104);
            // The lower frame uses warmX (0.15w) as its width.
            DrawScope.drawRectColor(drawScope, frameColor, ((long) Float.floatToRawIntBits(sideX - (0.075f * width)) << 32) | (4294967295L & Float.floatToRawIntBits((0.52f * height) + top)), ((long) Float.floatToRawIntBits(warmX) << 32) | (4294967295L & Float.floatToRawIntBits(0.05f * height)), new StrokeStyle(1.2f, 0.0f, 0, 0, 30), 0, 104);
        }
        for (Number side : (List<Number>) CollectionsKt.listOf(new Float[]{-1.0f, 1.0f})) {
            float sideValue = side.floatValue();
            long beamColor = Color.copyWithAlpha(0.06f, Color.HIGHLIGHT);
            float sideWidth = sideValue * width;
            DrawScope.drawLine(drawScope, beamColor, ((long) Float.floatToRawIntBits((0.26f * sideWidth) + centerX) << 32) | (4294967295L & Float.floatToRawIntBits((0.02f * height) + top)), ((long) Float.floatToRawIntBits((sideWidth * 0.2f) + centerX) << 32) | (4294967295L & Float.floatToRawIntBits((height * 0.3f) + top)), 1.5f, 496);
        }
        // Wraps a negative time into [0, 1) the same way as the wave band, so the sweep crosses
        // the full width every 80 time units.
        float sweep = time * 0.05f / 4.0f % 1.0f;
        if (sweep != 0.0f && Math.signum(sweep) != 1.0f) {
            sweep += 1.0f;
        }
        List sweepColors = CollectionsKt.listOf(new Color(transparent), new Color(Color.copyWithAlpha((0.18f * intensity) + 0.16f, accent)), new Color(transparent));
        long sweepStart = (long) Float.floatToRawIntBits((sweep - 0.3f) * width) << 32;
        long sweepEnd = (long) Float.floatToRawIntBits((sweep + 0.3f) * width) << 32;
        // The sweep gradient spans 0.3w either side of sweep*width and fills the whole canvas.
        DrawScope.fillRect(drawScope, new LinearGradient(sweepColors, sweepStart, sweepEnd), 0L, 0L, 0.0f, null, 62);
        drawRipples(drawScope, sceneTheme, time, 0.3f);
        drawGlow(drawScope, sceneTheme, 0.45f);
    }

    /**
     * Converts HSV to an opaque sRGB color after normalizing the hue and clamping saturation and
     * value.
     */
    public static final long hsvColor(float hue, float saturation, float value) {
        // Double modulo wraps any finite hue into [0, 360). Example: -30 becomes 330 and 720
        // becomes 0.
        float normalizedHue = ((hue % 360.0f) + 360.0f) % 360.0f;
        float clampedSaturation = FloatRangesKt.coerceIn(saturation, 0.0f, 1.0f);
        float clampedValue = FloatRangesKt.coerceIn(value, 0.0f, 1.0f);
        ColorSpace space = ColorSpaces.SRGB;
        // Normalization and clamping keep valid numbers in range, so only NaN, which fails every
        // comparison, reaches the throw, as with a NaN hue.
        if (!(0.0f <= normalizedHue) || !(normalizedHue <= 360.0f) || !(0.0f <= clampedSaturation) || !(clampedSaturation <= 1.0f) || !(0.0f <= clampedValue) || !(clampedValue <= 1.0f)) {
            ArgumentChecks.throwIllegalArgument(ComposeUtilsKt.buildMessage("HSV (", normalizedHue, ", ", clampedSaturation, ", ").append(clampedValue).append(") must be in range (0..360, 0..1, 0..1)").toString());
        }
        // Alpha is fixed at 1, so the result is always opaque.
        return ColorKt.colorFromComponents(GradientsKt.hsvComponent(5, normalizedHue, clampedSaturation, clampedValue), GradientsKt.hsvComponent(3, normalizedHue, clampedSaturation, clampedValue), GradientsKt.hsvComponent(1, normalizedHue, clampedSaturation, clampedValue), 1.0f, space);
    }

    /**
     * Shortcut for a bright hue at saturation 0.85 and full value.
     */
    public static long hueColor(float hue) {
        return hsvColor(hue, 0.85f, 1.0f);
    }

    /**
     * Builds a closed leaf outline: a cubic down the left side, a straight base, and a cubic back
     * up the right side. Tilt shifts the waist by the full amount and the base by 0.4 of it.
     */
    public static final Path buildLeaf(float centerX, float top, float bottom, float topWidth, float baseWidth, float tilt) {
        Path leaf = PathKt.newPath();
        float topHalf = topWidth * 0.5f * 1.0f;
        leaf.moveTo(centerX - topHalf, top);
        float bulge = 0.62f * topWidth * 1.0f;
        float span = bottom - top;
        float waist = 0.52f * topWidth * 1.0f;
        float baseHalf = 0.5f * baseWidth * 1.0f;
        float baseShift = tilt * 0.4f;
        float bulgeY = (0.28f * span) + top;
        float waistY = (span * 0.58f) + top;
        // Example: centerX 100, top 0, bottom 100, topWidth 60, baseWidth 20 and tilt 6 give a
        // left waist at (62.8, 58) and a base from 87.6 to 107.6. The right waist sits at 125.2,
        // so the shape leans left.
        leaf.cubicTo(centerX - bulge, bulgeY, centerX - waist - tilt, waistY, centerX - baseHalf - baseShift, bottom);
        leaf.lineTo(baseHalf + centerX - baseShift, bottom);
        leaf.cubicTo(waist + centerX - tilt, waistY, centerX + bulge, bulgeY, centerX + topHalf, top);
        leaf.close();
        return leaf;
    }

    /**
     * Draws full-width horizontal lines about every 1/96 of the height. Their alpha follows a sine
     * over y and time, so the bands drift.
     */
    public static final void drawRipples(DrawScope drawScope, SceneTheme sceneTheme, float time, float strength) {
        float step = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L)) / 96.0f;
        // A zero height makes the condition false at once, so nothing is drawn.
        for (float y = 0.0f; y < Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L)); y += step) {
            // The sine term maps to 0.02..0.05 before scaling by strength. Example: strength 0.45
            // gives alpha between 0.009 and 0.0225.
            long color = Color.copyWithAlpha((((((float) Math.sin((2.2f * time) + (0.06f * y))) * 0.5f) + 0.5f) * 0.03f + 0.02f) * strength, sceneTheme.rippleColor);
            long start = 4294967295L & Float.floatToRawIntBits(y);
            long widthBits = Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope.getSize() >> 32)));
            DrawScope.drawLine(drawScope, color, start, (4294967295L & Float.floatToRawIntBits(y)) | (widthBits << 32), 1.0f, 496);
        }
    }

    /**
     * Draws 58 slanted lines across the width, then faint horizontal lines from top to bottom. The
     * caller's clip limits both to a leaf.
     */
    public static final void drawRays(DrawScope drawScope, SceneTheme sceneTheme, float time, float intensity, float top, float bottom, float pulse) {
        boolean dark = sceneTheme.isDark;
        long rayColor = ColorKt.colorFromLong(dark ? 4290355140L : 4287332211L);
        for (int ray = 0; ray < 58; ray++) {
            float width = Float.intBitsToFloat((int) (drawScope.getSize() >> 32));
            float index = ray;
            // Rays are spaced width/58 apart starting at x = 0, so the last one is at 57/58 of the
            // width.
            float x = (index / 58.0f) * width;
            float phase = (index * 0.42f) + (0.85f * time);
            float sway = ComposeUtilsKt.modulate(pulse, 0.6f, 1.0f, ((float) Math.sin(phase)) * 6.0f);
            float alpha = ComposeUtilsKt.modulate(intensity, 0.55f, 0.65f, ((((float) Math.sin(phase * 1.7f)) * 0.5f) + 0.5f) * 0.1f + 0.05f);
            if (!dark) {
                alpha *= 0.55f;
            }
            // The top end shifts by sway and the bottom by -0.6 sway, so each ray tilts and swings
            // as time advances.
            DrawScope.drawLine(drawScope, Color.copyWithAlpha(alpha, rayColor), ((long) Float.floatToRawIntBits(x + sway) << 32) | (4294967295L & Float.floatToRawIntBits(top)), ((long) Float.floatToRawIntBits(x - (sway * 0.6f)) << 32) | (4294967295L & Float.floatToRawIntBits(bottom)), 1.1f, 496);
        }
        // The top parameter is reused as the loop variable, stepping by 1.2% of the canvas height.
        for (; top < bottom; top += Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L)) * 0.012f) {
            long color = Color.copyWithAlpha(dark ? 0.035f : 0.02f, rayColor);
            long start = 4294967295L & Float.floatToRawIntBits(top);
            long widthBits = Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope.getSize() >> 32)));
            DrawScope.drawLine(drawScope, color, start, (4294967295L & Float.floatToRawIntBits(top)) | (widthBits << 32), 1.0f, 496);
        }
    }

    /**
     * Covers the canvas with a radial gradient that is clear in its inner two thirds. It fades to
     * backgroundEnd at the given alpha toward the rim, darkening the edges.
     */
    public static final void drawGlow(DrawScope drawScope, SceneTheme sceneTheme, float alpha) {
        float centerX = Float.intBitsToFloat((int) (drawScope.getSize() >> 32)) * 0.5f;
        float centerY = Float.intBitsToFloat((int) (drawScope.getSize() & 4294967295L)) * 0.46f;
        long center = ((long) Float.floatToRawIntBits(centerX) << 32) | (4294967295L & Float.floatToRawIntBits(centerY));
        long transparent = TRANSPARENT;
        List colors = CollectionsKt.listOf(new Color(transparent), new Color(transparent), new Color(Color.copyWithAlpha(alpha, sceneTheme.backgroundEnd)));
        long size = drawScope.getSize();
        // Masking with 0x7fffffff clears each float's sign bit, giving absolute width and height.
        // Example: 400 by 800 gives a radius of 0.78 × 800 = 624.
        float radius = Math.max(Float.intBitsToFloat((int) ((size >> 32) & 0x7fffffffL)), Float.intBitsToFloat((int) (size & 0x7fffffffL))) * 0.78f;
        RadialGradient radialGradient = new RadialGradient(colors, center, radius);
        long currentSize = drawScope.getSize();
        DrawScope.fillCircleBrush(drawScope, radialGradient, Math.max(Float.intBitsToFloat((int) ((currentSize >> 32) & 0x7fffffffL)), Float.intBitsToFloat((int) (currentSize & 0x7fffffffL))) * 0.78f, center, 120);
    }
}
