/*
 * Draws the lit-body scene at a moment of the animation, with no pulse or hue shift.
 */
package unnamed;

public final class SceneDrawer implements DrawLambda {
    public final SceneTheme theme;
    public final float time;
    public final float intensity;

    public SceneDrawer(SceneTheme theme, float time, float intensity) {
        this.theme = theme;
        this.time = time;
        this.intensity = intensity;
    }

    @Override
    public Object apply(Object drawScope) {
        SceneDrawingKt.drawScene((DrawScope) drawScope, theme, time, intensity, 0f, 0f);
        return Unit.INSTANCE;
    }
}
