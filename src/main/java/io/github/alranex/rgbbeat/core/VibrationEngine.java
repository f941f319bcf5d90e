/*
 * Turns motion and beat events into short one-shot vibrations whose length and strength scale with
 * the caller's energy and intensity values. Each entry point keeps its own last-fire timestamp
 * from elapsedRealtime, so motion pulses are at least 260 ms apart and beat pulses at least 60 ms
 * apart, independently of each other. When amplitude control is missing or the effect call throws,
 * a plain timed vibrate is used instead. release stops any running vibration.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.content.Context;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 震动反馈:
 * 检测到晃动时一次简短震动; 碰上音乐节拍时再一次震动。
 */
public final class VibrationEngine {
    private static final String TAG = "RGBBeat/Vib";
    /**
     * May be null when the service is unavailable, which is why both event methods check it before
     * use.
     */
    private final Vibrator vibrator;
    private long lastMotionVibeMs = 0;
    private long lastBeatVibeMs = 0;

    public VibrationEngine(Context ctx) {
        vibrator = ctx.getSystemService(Vibrator.class);
    }

    public void onMotion(float energy, boolean enabled, int intensity) {
        if (!enabled || vibrator == null || !vibrator.hasVibrator()) return;
        long now = SystemClock.elapsedRealtime();
        // Motion events inside the 260 ms window are dropped without updating the timestamp, so a
        // steady stream fires roughly every 260 ms.
        if (now - lastMotionVibeMs < 260) return;
        lastMotionVibeMs = now;
        // Example: energy 0.5 gives 20 + 20 = 40 ms; energy at or above 1 caps at 60 ms and energy
        // 0 gives 20 ms.
        long ms = Math.max(15, Math.min(60, (long) (20 + 40f * energy)));
        float factor = 0.3f + energy;
        // Example: intensity 100, energy 0.5 gives factor 0.8 and 0.8 * 100 * 0.8 * 1.5 = 96; the
        // result is held within 30..180.
        int amp = (int) Math.max(30, Math.min(180, 0.8f * intensity * factor * 1.5f));
        DiagLog.d(TAG, "onMotion energy=" + String.format("%.2f", energy) + " ms=" + ms + " amp=" + amp);
        try {
            if (vibrator.hasAmplitudeControl()) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms, amp));
            } else {
                vibrator.vibrate(ms);
            }
        } catch (Exception e) {
            try { vibrator.vibrate(ms); } catch (Exception ignored) {}
        }
    }

    public void onBeat(float energy, float pitchHint, boolean enabled, int intensity) {
        if (!enabled || vibrator == null || !vibrator.hasVibrator()) {
            DiagLog.d(TAG, "onBeat skipped: enabled=" + enabled + " vibNull=" + (vibrator == null) + " hasVib=" + (vibrator != null && vibrator.hasVibrator()));
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastBeatVibeMs < 60) return;
        lastBeatVibeMs = now;
        // Example: energy 0.5 gives 45 + 42.5 = 87 ms; the clamp keeps it within 45..130.
        long ms = Math.max(45, Math.min(130, (long) (45 + 85f * energy)));
        float p = Math.max(0.1f, Math.min(1f, pitchHint));
        // Pitch is clamped to 0.1..1 first; example: intensity 200, pitch 1, energy 1 gives 1.2 *
        // 200 = 240, and the range 80..255 keeps it within what createOneShot accepts.
        int amp = (int) Math.max(80, Math.min(255, 1.2f * intensity * (0.5f + p * 0.5f) * (0.5f + energy * 0.5f)));
        DiagLog.d(TAG, "onBeat energy=" + String.format("%.2f", energy)
                + " pitch=" + String.format("%.2f", pitchHint)
                + " inten=" + intensity + " ms=" + ms + " amp=" + amp
                + " ampCtl=" + vibrator.hasAmplitudeControl());
        try {
            if (vibrator.hasAmplitudeControl()) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms, amp));
            } else {
                vibrator.vibrate(ms);
            }
        } catch (Exception e) {
            DiagLog.d(TAG, "createOneShot failed, fallback to plain vibrate: " + e);
            try { vibrator.vibrate(ms); } catch (Exception ignored) {
                DiagLog.d(TAG, "plain vibrate also failed: " + ignored);
            }
        }
    }

    public void release() {
        // Any failure here is ignored, so release can be called even if nothing is vibrating.
        try { vibrator.cancel(); } catch (Exception ignored) {}
    }
}
