/*
 * Computes per-axis scales that fit an image into a viewport without distorting it, using only the
 * four sizes passed in.
 */
package io.github.alranex.rgbbeat.render;

/**
 * Pure aspect-preserving fit for painted effect art.
 */
public final class EffectLayout {

    private EffectLayout() {
    }

    /**
     * Returns a pair of scales for showing the image at its source aspect
     * inside a dstW x dstH viewport: exactly one scale is 1.0; the other
     * shrinks. Non-positive sizes yield {1, 1}.
     */
    public static float[] fit(int srcW, int srcH, int dstW, int dstH) {
        if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) {
            return new float[]{1f, 1f};
        }
        // Example: a 1920x1080 source in a 1000x1000 viewport gives imageAspect 1.778 and
        // displayAspect 1.0, so the narrower branch returns {0.5625, 1}.
        float imageAspect = (float) srcW / (float) srcH;
        float displayAspect = (float) dstW / (float) dstH;
        if (displayAspect >= imageAspect) {
            // display at least as wide as the image: second scale shrinks
            return new float[]{1f, imageAspect / displayAspect};
        }
        // display narrower than the image: first scale shrinks
        return new float[]{displayAspect / imageAspect, 1f};
    }
}
