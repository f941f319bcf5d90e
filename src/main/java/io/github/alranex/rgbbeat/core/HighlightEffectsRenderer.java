/*
 * Plays one of three short muted highlight videos into a GL view placed first among a container's
 * children. attach() creates that view once. playEffect picks the raw resource and applies key
 * mode, tint and an optional vibration. It then either starts a MediaPlayer on the view's surface
 * at once, or sets pendingPlay so that the view's ready callback starts it later on the main
 * handler. Two main-thread timers guard each run: a watchdog stops a player that has not prepared
 * within six seconds, and a hard stop clears the layer some time after the clip's duration.
 * Completion, errors, both timers, setup failures and release() all reset through stop().
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.render.EffectVideoView;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.github.alranex.rgbbeat.R;

import java.io.IOException;

/**
 * Video highlight layer (3 effects).
 *
 * Each effect is a muted video from {@code res/raw/} decoded by a {@link MediaPlayer}
 * into the surface of an {@link EffectVideoView}, which applies the configured key mode
 * and tint. Missing or broken assets log a diag warning and reset the layer.
 */
public final class HighlightEffectsRenderer {

    /**
     * Effect indices; EFFECT_COUNT bounds the range accepted by playEffect and must match the
     * length of EFFECT_RES.
     */
    public static final int EFFECT_ORBIT = 0;
    public static final int EFFECT_OCEAN = 1;
    public static final int EFFECT_PHOENIX = 2;
    public static final int EFFECT_COUNT = 3;

    private static final String TAG = "RGBBeat/Highlight";
    /**
     * How long startPlayback waits for onPrepared before the watchdog calls stop().
     */
    private static final long PREPARE_TIMEOUT_MS = 6000;
    // Indexed by EFFECT_* constant.
    private static final int[] EFFECT_RES = {
            R.raw.highlight_orbit, R.raw.highlight_ocean, R.raw.highlight_phoenix,
    };

    private final Context ctx;
    private final Prefs prefs;
    private final VibrationEngine vib;
    private final Handler main = new Handler(Looper.getMainLooper());

    private EffectVideoView glView;      // GL video layer
    private MediaPlayer player;
    private boolean attached;
    private boolean pendingPlay;         // play once the GL surface is ready
    /**
     * Raw resource chosen by playEffect and read by startPlayback, which may run later from the
     * ready callback.
     */
    private int pendingResId;
    /**
     * Stays -1 until the first accepted playEffect, then keeps the last index even after stop().
     */
    private int currentEffect = -1;
    /**
     * playing is set as soon as prepareAsync is issued, but startedPlaying only in onPrepared; the
     * watchdog uses the difference to tell a stalled prepare from a running clip.
     */
    private boolean playing;
    private boolean startedPlaying;

    /**
     * Posted on each startPlayback and cancelled in onPrepared, so it acts only when the player is
     * still preparing after PREPARE_TIMEOUT_MS.
     */
    private final Runnable prepareWatchdog = () -> {
        if (playing && !startedPlaying) {
            DiagLog.w(TAG, "prepare timeout " + PREPARE_TIMEOUT_MS + "ms, reset state");
            stop();
        }
    };

    /**
     * Backstop in case onCompletion never arrives; onPrepared posts it with a delay derived from
     * the clip length.
     */
    private final Runnable hardStop = () -> {
        if (playing) {
            DiagLog.w(TAG, "hard stop after duration, clear effect layer");
            stop();
        }
    };

    public HighlightEffectsRenderer(Context ctx, Prefs prefs) {
        this.ctx = ctx;
        this.prefs = prefs;
        // The renderer owns this VibrationEngine and frees it in release().
        this.vib = new VibrationEngine(ctx);
    }

    /** Must be called on the main thread with the desired root container. */
    public void attach(ViewGroup rootView) {
        // Repeated calls are ignored, so only one GL view exists per attach/release cycle.
        if (attached || rootView == null) return;
        glView = new EffectVideoView(ctx);
        glView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ready callback is posted to the main handler, so the pendingPlay check and the
        // player setup run on the main thread like the rest of the class.
        glView.setReadyCallback(surface -> main.post(() -> {
            if (pendingPlay) startPlayback(surface);
        }));
        // Index 0 draws the video layer below every other child of the container.
        rootView.addView(glView, 0);
        attached = true;
    }

    public void triggerHighlight() {
        // The effect preference is resolved through EffectPicker together with the current index;
        // playEffect rejects any result outside 0..EFFECT_COUNT-1.
        playEffect(EffectPicker.resolve(prefs.highlightEffect(), currentEffect));
    }

    public void preview(int effectIndex) {
        // A negative index means the configured effect, exactly as a real highlight would choose
        // it.
        if (effectIndex < 0) triggerHighlight();
        else playEffect(effectIndex);
    }

    private void playEffect(int effectIndex) {
        // Without an attached view there is nowhere to render, so the request is logged and
        // dropped; for example index 3 is rejected here.
        if (!attached || glView == null || effectIndex < 0 || effectIndex >= EFFECT_COUNT) {
            DiagLog.w(TAG, "skip play: attached=" + attached + " index=" + effectIndex
                    + " (悬浮窗未创建时无法预览)");
            return;
        }
        // Recorded before playback, so logs and callbacks name this effect even while the surface
        // is still pending.
        currentEffect = effectIndex;
        pendingResId = EFFECT_RES[effectIndex];

        // Apply key mode / tint and vibration now, even while waiting for the video surface.
        refreshVisual();

        if (prefs.vibrationEnabled()) vib.onBeat(1f, 1f, true, prefs.vibrationIntensity());

        // The surface is used only once the GL side reports ready. Repeated calls while waiting
        // just overwrite pendingResId, so the ready callback plays the latest request.
        Surface surface = (glView.isGlReady()) ? glView.getVideoSurface() : null;
        if (surface == null) {
            // Wait for the ready callback.
            pendingPlay = true;
            DiagLog.d(TAG, "waiting GL surface for effect " + effectIndex);
            return;
        }
        startPlayback(surface);
    }

    /**
     * Each start releases any previous player first, so a new highlight cuts off the one in
     * progress.
     */
    private void startPlayback(Surface surface) {
        if (!attached || glView == null || surface == null) return;
        try {
            releasePlayer();
            // Stored at once, so the stop() in the catch also releases a player that fails to
            // set up.
            MediaPlayer mp = player = new MediaPlayer();
            mp.setSurface(surface);
            // The raw resource is read through its descriptor with offset and length, and the
            // descriptor is closed as soon as setDataSource returns.
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(pendingResId);
            // A null descriptor becomes an IOException so that it takes the same catch-and-stop
            // path as any other setup failure.
            if (afd == null) throw new IOException("openRawResourceFd failed: " + pendingResId);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mp.setLooping(false);
            mp.setVolume(0f, 0f);
            // A failure to set the scaling mode is ignored, because the GL view receives the video
            // size through the listeners below.
            try {
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            } catch (Throwable ignored) {}
            mp.setOnVideoSizeChangedListener((vp, w, h) -> {
                if (glView != null) glView.setVideoSize(w, h);
            });
            // On prepare the view learns the frame size before it is shown, playback starts, and
            // the watchdog is cancelled because startedPlaying now marks a live clip.
            mp.setOnPreparedListener(vp -> {
                if (glView != null) {
                    glView.setVideoSize(vp.getVideoWidth(), vp.getVideoHeight());
                    glView.setShowing(true);
                }
                vp.start();
                playing = true;
                startedPlaying = true;
                main.removeCallbacks(prepareWatchdog);
                // If getDuration fails, dur stays 0 and the hard stop falls to the 4000 ms floor;
                // a 3000 ms clip gives max(4000, 4500) = 4500 ms.
                int dur = 0;
                try { dur = vp.getDuration(); } catch (Throwable ignored) {}
                main.removeCallbacks(hardStop);
                main.postDelayed(hardStop, Math.max(4000, dur + 1500));
                DiagLog.d(TAG, "playing effect " + currentEffect + " dur=" + dur);
            });
            // The clip does not loop, so its end hides the layer and frees the player.
            mp.setOnCompletionListener(vp -> {
                DiagLog.d(TAG, "effect finished " + currentEffect);
                stop();
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            mp.setOnErrorListener((vp, what, extra) -> {
                DiagLog.w(TAG, "MediaPlayer error what=" + what + " extra=" + extra
                        + " (素材编码或解码器不兼容)");
                stop();
                return true;
            });
            // State is set before prepareAsync so that a later watchdog sees playing without
            // startedPlaying. Clearing pendingPlay keeps a later ready callback from starting the
            // clip a second time.
            playing = true;
            startedPlaying = false;
            pendingPlay = false;
            mp.prepareAsync();
            main.removeCallbacks(prepareWatchdog);
            main.postDelayed(prepareWatchdog, PREPARE_TIMEOUT_MS);
        } catch (Throwable t) {
            DiagLog.w(TAG, "play effect failed: " + t);
            stop();
        }
    }

    /** Re-applies the configured key-color mode and tint to the GL layer. */
    public void refreshVisual() {
        // Does nothing before attach or after release; playEffect calls it on every play, so
        // preference changes take effect.
        if (glView == null) return;
        glView.setKeyMode(EffectKeyMode.toShaderMode(prefs.highlightKeyMode()));
        glView.setTint(EffectTint.resolve(prefs.highlightTint()));
    }

    public void stop() {
        // Both timers are cancelled first so neither fires against the next clip; currentEffect is
        // left unchanged and repeated calls do no harm.
        main.removeCallbacks(prepareWatchdog);
        main.removeCallbacks(hardStop);
        releasePlayer();
        pendingPlay = false;
        playing = false;
        startedPlaying = false;
        if (glView != null) glView.setShowing(false);
    }

    public void release() {
        // After this teardown, attach() must run again before any effect can play.
        stop();
        try { vib.release(); } catch (Throwable ignored) {}
        if (glView != null) {
            try { glView.release(); } catch (Throwable ignored) {}
            glView = null;
        }
        attached = false;
    }

    private void releasePlayer() {
        if (player != null) {
            // Each call is guarded so that a player in any state can be torn down, and the field
            // is cleared so later calls do nothing.
            try { player.stop(); } catch (Throwable ignored) {}
            try { player.release(); } catch (Throwable ignored) {}
            player = null;
        }
    }

    public boolean isPlaying() { return playing; }
    public int currentEffect() { return currentEffect; }
}
