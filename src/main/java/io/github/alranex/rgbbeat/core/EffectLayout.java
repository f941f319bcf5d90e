/*
 * Computes contain-fit scale factors that keep a video's aspect ratio inside the view by shrinking
 * one axis.
 */
package io.github.alranex.rgbbeat.core;

/** 视频适应屏幕(fit) —— 视频画面按 contain 缩放(不拉伸、不裁切)的缩放因子。纯函数。 */
public final class EffectLayout {
    private EffectLayout() {}

    /** @return {scaleX, scaleY}，相对全屏(1,1)。视频宽高比 >= 视图则高收缩成 viewAR/videoAR，否则宽收缩成 videoAR/viewAR。 */
    public static float[] fit(int viewW, int viewH, int videoW, int videoH) {
        float sx = 1f, sy = 1f;
        if (viewW > 0 && viewH > 0 && videoW > 0 && videoH > 0) {
            float viewAR = (float) viewW / viewH;
            float videoAR = (float) videoW / videoH;
            // Example: view 1080x1920 (0.5625) with video 1920x1080 (1.778) gives sy ≈ 0.316; any
            // non-positive size skips this and returns {1, 1}.
            if (videoAR >= viewAR) {
                sy = viewAR / videoAR;
            } else {
                sx = videoAR / viewAR;
            }
        }
        return new float[]{sx, sy};
    }
}
