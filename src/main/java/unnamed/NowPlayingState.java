/*
 * The navigation indicator's animation state: the pulse phase, the wave's turn and the music
 * scale.
 */
package unnamed;

public final class NowPlayingState {
    public final AnimatedFloat phase;
    public final AnimatedFloat wave;
    public final AnimatedFloat scale;

    public NowPlayingState(AnimatedFloat phase, AnimatedFloat wave, AnimatedFloat scale) {
        this.phase = phase;
        this.wave = wave;
        this.scale = scale;
    }
}
