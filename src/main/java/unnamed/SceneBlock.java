/*
 * Composes sceneVariantCanvas again with the arguments of its last call.
 */
package unnamed;

public final class SceneBlock implements ComposableFunction {
    private final SceneVariant variant;
    private final SceneTheme theme;
    private final float time, intensity, pulse, hue, shimmer, sway;
    private final Modifier modifier;
    private final int changedFlags;

    public SceneBlock(SceneVariant variant, SceneTheme theme, float time, float intensity, float pulse, float hue,
                      float shimmer, float sway, Modifier modifier, int changedFlags) {
        this.variant = variant;
        this.theme = theme;
        this.time = time;
        this.intensity = intensity;
        this.pulse = pulse;
        this.hue = hue;
        this.shimmer = shimmer;
        this.sway = sway;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object apply(Object composer, Object changed) {
        SceneDrawingKt.sceneVariantCanvas(variant, theme, time, intensity, pulse, hue, shimmer, sway, modifier,
                (Composer) composer, changedFlags | 1);
        return Unit.INSTANCE;
    }
}
