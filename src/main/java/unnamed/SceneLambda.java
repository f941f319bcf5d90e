/*
 * Composes sceneCanvas again with the arguments of its last call.
 */
package unnamed;

public final class SceneLambda implements ComposableFunction {
    private final SceneTheme theme;
    private final float time;
    private final float intensity;
    private final Modifier modifier;
    private final int changedFlags;

    public SceneLambda(SceneTheme theme, float time, float intensity, Modifier modifier, int changedFlags) {
        this.theme = theme;
        this.time = time;
        this.intensity = intensity;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object apply(Object composer, Object changed) {
        SceneDrawingKt.sceneCanvas(theme, time, intensity, modifier, (Composer) composer, changedFlags | 1);
        return Unit.INSTANCE;
    }
}
