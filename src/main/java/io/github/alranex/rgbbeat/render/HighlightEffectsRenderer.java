/*
 * Plays one of three muted highlight videos as an overlay layer and fires a vibration pulse at the
 * same moment. playEffect checks the index, pushes the visual settings, then either starts
 * playback or marks it pending until the view reports its video surface; attach's callback resumes
 * a pending request. startPlayback builds a fresh MediaPlayer that prepares asynchronously. A
 * watchdog stops it if preparation stalls, and once it is prepared a hard-stop timer limits how
 * long the layer stays up. stop is the reset point used by completion, errors, timeouts and
 * release, and it clears both timers, the player and the pending flag.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.github.alranex.rgbbeat.R;
import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.engine.VibrationEngine;

import java.io.IOException;

/**
 * 特效播放：MediaPlayer 把 mp4 解码到 EffectVideoView 提供的 Surface 上，
 * 叠加在覆盖层中。keyMode 与着色由 {@link #refreshVisual()} 下发给视图。
 *
 * 触觉也在此处触发；播放本身静音。
 */
public final class HighlightEffectsRenderer {

    /**
     * Effect ids double as indexes into EFFECT_RES, so their order must match that array and
     * EFFECT_COUNT must equal its length.
     */
    public static final int EFFECT_ORBIT   = 0;
    public static final int EFFECT_OCEAN   = 1;
    public static final int EFFECT_PHOENIX = 2;
    public static final int EFFECT_COUNT   = 3;

    private static final String TAG = "RGBBeat/Highlight";

    private static final int[] EFFECT_RES = new int[] {
            R.raw.highlight_orbit,
            R.raw.highlight_ocean,
            R.raw.highlight_phoenix,
    };

    private final Context ctx;
    private final Prefs prefs;
    private final VibrationEngine vib;
    private final Handler main = new Handler(Looper.getMainLooper());

    private EffectVideoView glView;
    private MediaPlayer player;

    /**
     * Holds -1 until the first effect plays; it is handed to the picker as the previous choice,
     * and stop does not reset it.
     */
    private int currentEffect = -1;
    /**
     * Raw resource chosen by playEffect and read later by startPlayback, possibly from the
     * deferred surface callback.
     */
    private int pendingResId;
    private boolean pendingPlay;
    private boolean playing;
    /**
     * playing is set when preparation begins and startedPlaying only once the player is prepared,
     * so true/false means still preparing.
     */
    private boolean startedPlaying;
    private boolean attached;

    /**
     * Fires PREPARE_TIMEOUT_MS after prepareAsync; if onPrepared never ran, stop() drops the stuck
     * player.
     */
    private final Runnable prepareWatchdog = () -> {
        if (playing && !startedPlaying) {
            DiagLog.w(TAG, "prepare timeout " + PREPARE_TIMEOUT_MS + "ms, reset state");
            stop();
        }
    };
    private static final long PREPARE_TIMEOUT_MS = 6_000;
    /**
     * Posted after start: even if no completion event arrives, the layer is cleared once the
     * scheduled delay passes.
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
        this.vib = new VibrationEngine(ctx);
    }

    /** 把 EffectVideoView 挂到覆盖层的最底层（只挂载一次）。 */
    public void attach(ViewGroup overlay) {
        // Repeated calls are ignored until release resets attached.
        if (attached || overlay == null) return;
        glView = new EffectVideoView(ctx);
        glView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The callback only replays a request that playEffect left pending; if stop ran in
        // between, pendingPlay is false and nothing plays.
        glView.setReadyCallback(surface -> {
            // GL 上下文就绪，提交主线程处理挂起播放
            main.post(() -> {
                if (pendingPlay) startPlayback(surface);
            });
        });
        // Index 0 puts the video view beneath any children already in the overlay.
        overlay.addView(glView, 0);
        attached = true;
    }

    public int currentEffect() { return currentEffect; }

    public boolean isPlaying() { return playing; }

    /** 预览入口。index&lt;0 走用户默认策略；否则强制某个特效。 */
    public void preview(int specificIndex) {
        // A negative index follows the user's selection strategy; any other index goes straight to
        // playEffect, which rejects values at or beyond EFFECT_COUNT.
        if (specificIndex < 0) {
            triggerHighlight();
            return;
        }
        playEffect(specificIndex);
    }

    /** 把 keyMode 与主题着色同步到视图。 */
    public void refreshVisual() {
        if (glView != null) {
            glView.setKeyMode(EffectKeyMode.toShaderMode(prefs.highlightKeyMode()));
            glView.setTint(EffectTint.resolve(prefs.highlightTint()));
        }
    }

    public void release() {
        // Playback stops first so no timer or player callback runs against a released view;
        // attached is cleared so a later attach can build a new view.
        stop();
        try { vib.release(); } catch (Throwable ignored) {}
        if (glView != null) {
            try { glView.release(); } catch (Throwable ignored) {}
            glView = null;
        }
        attached = false;
    }

    public void stop() {
        // Both timers are removed before anything else so a callback scheduled for an earlier
        // playback cannot stop a later one.
        main.removeCallbacks(prepareWatchdog);
        main.removeCallbacks(hardStop);
        releasePlayer();
        pendingPlay = false;
        playing = false;
        startedPlaying = false;
        if (glView != null) glView.setShowing(false);
    }

    /** 按用户配置的策略选出下一个特效并播放。 */
    public void triggerHighlight() {
        // The result is range-checked in playEffect, so an out-of-range pick is logged and
        // skipped.
        int next = EffectPicker.resolve(prefs.highlightEffect(), currentEffect);
        playEffect(next);
    }

    private void playEffect(int index) {
        if (!attached || glView == null || index < 0 || index >= EFFECT_COUNT) {
            DiagLog.w(TAG, "skip play: attached=" + attached
                    + " index=" + index
                    + " (悬浮窗未创建时无法预览)");
            return;
        }
        // Set before the surface check so a deferred playback still plays this effect's resource.
        currentEffect = index;
        pendingResId = EFFECT_RES[index];
        // 视觉参数（着色、keyMode）在这里先下发
        refreshVisual();
        // 触觉在主线程即发
        if (prefs.vibrationEnabled()) {
            vib.onBeat(1f, 1f, true, prefs.vibrationIntensity());
        }
        // The surface is used only once the view reports GL ready; otherwise the request waits
        // with pendingPlay set.
        Surface surface = glView.isGlReady() ? glView.getVideoSurface() : null;
        if (surface == null) {
            // GL 还没就绪：挂起，attach 的回调里补放
            pendingPlay = true;
            DiagLog.d(TAG, "waiting GL surface for effect " + index);
            return;
        }
        startPlayback(surface);
    }

    private void releasePlayer() {
        if (player != null) {
            try { player.stop(); } catch (Throwable ignored) {}
            try { player.release(); } catch (Throwable ignored) {}
            player = null;
        }
    }

    private void startPlayback(Surface surface) {
        // Also guards the deferred path, where the view may have been released before the posted
        // callback runs.
        if (!attached || glView == null || surface == null) return;
            try {
                // Any previous player is dropped so at most one MediaPlayer decodes into the
                // surface.
                releasePlayer();
                // Stored at once, so the stop() in the catch also releases a player that fails to
                // set up.
                MediaPlayer mp = player = new MediaPlayer();
                mp.setSurface(surface);
                AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(pendingResId);
                if (afd == null) throw new IOException("openRawResourceFd failed: " + pendingResId);
                try {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed right after setDataSource, whether that call
                    // succeeded or threw.
                    afd.close();
                }
                mp.setLooping(false);
                mp.setVolume(0f, 0f);
                try { mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT); }
                catch (Throwable ignored) {}

                // Keeps the view's video dimensions current if the stream's size changes during
                // play.
                mp.setOnVideoSizeChangedListener((p, w, h) -> {
                    if (glView != null) glView.setVideoSize(w, h);
                });
                mp.setOnPreparedListener(p -> {
                    if (glView != null) {
                        glView.setVideoSize(p.getVideoWidth(), p.getVideoHeight());
                        glView.setShowing(true);
                    }
                    p.start();
                    playing = true;
                    startedPlaying = true;
                    main.removeCallbacks(prepareWatchdog);
                    int dur = 0;
                    try { dur = p.getDuration(); } catch (Throwable ignored) {}
                    main.removeCallbacks(hardStop);
                    // Hard stop after the clip length plus 1.5 s, with a 4 s minimum: a 3000 ms
                    // clip gives 4500 ms, while a 1000 ms clip or an unknown duration of 0 gives
                    // 4000 ms.
                    main.postDelayed(hardStop, Math.max(4_000, dur + 1_500));
                    DiagLog.d(TAG, "playing effect " + currentEffect + " dur=" + dur);
                });
                mp.setOnCompletionListener(p -> {
                    DiagLog.d(TAG, "effect finished " + currentEffect);
                    stop();
                });
                // Returning true marks the error as handled, so stop() here is the only cleanup.
                mp.setOnErrorListener((p, what, extra) -> {
                    DiagLog.w(TAG, "MediaPlayer error what=" + what + " extra=" + extra
                            + " (素材编码或解码器不兼容)");
                    stop();
                    return true;
                });

                // These flags are set before prepareAsync so the watchdog's playing &&
                // !startedPlaying check sees this attempt as in progress.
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
}
