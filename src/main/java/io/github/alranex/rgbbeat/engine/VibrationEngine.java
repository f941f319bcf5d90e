/*
 * Drives the vibrator from two inputs: onBeat for detected beats and onMotion for motion energy.
 * Each input has its own throttle and its own duration and amplitude formula. Both clamp amplitude
 * into the 1..255 range that VibrationEffect.createOneShot accepts. They use createOneShot only
 * when the vibrator reports amplitude control, and otherwise fall back to a plain timed vibration.
 */
package io.github.alranex.rgbbeat.engine;

import android.content.Context;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import io.github.alranex.rgbbeat.data.DiagLog;

/**
 * 心跳震动：每检出一拍用系统振动器震一下，强度跟随节拍能量；另有体感震动。
 *
 * 硬件支持振幅控制时用 VibrationEffect.createOneShot 控时长 + 振幅，
 * 否则退回 vibrate(ms)；createOneShot 失败时也退回 vibrate(ms)。
 */
public final class VibrationEngine {

    private static final String TAG = "RGBBeat/Vib";

    /** 体感模式震动节流：至少间隔 260ms 才震一次。 */
    private long lastMotionVibeMs = 0;
    /** 心跳模式震动节流：beat 密集时防止过于频繁。 */
    private long lastBeatVibeMs = 0;

    private final Vibrator vibrator;

    public VibrationEngine(Context ctx) {
        this.vibrator = ctx.getSystemService(Vibrator.class);
    }

    // 心跳震动的振幅范围。
    private static final float AMP_MIN = 80f;
    private static final float AMP_MAX = 255f;

    /**
     * 心跳震动：按节拍能量 / 音调 / 总开关 + 滑杆强度震一下。
     * 与 onMotion 体感震动各自节流独立。
     */
    public void onBeat(float intensity, float pitchLevel, boolean enabled, int vibeIntensity) {
        if (!enabled || vibrator == null || !vibrator.hasVibrator()) {
            DiagLog.d(TAG, "onBeat skipped: enabled=" + enabled + " vibNull=" + (vibrator == null)
                    + " hasVib=" + (vibrator != null && vibrator.hasVibrator()));
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // 心跳拍间最小间隔：beat 密集时防过于频繁的震动。
        if (now - lastBeatVibeMs < 60) return;
        // The timestamp is taken before vibrating, so a failed attempt still blocks beats for the
        // next 60 ms.
        lastBeatVibeMs = now;
        // Duration grows from 45 ms at intensity 0 to 130 ms at intensity 1; intensity 0.5 gives
        // 87 ms.
        long ms = Math.max(45, Math.min(130, (long) (45 + intensity * 85)));
        float pl = Math.max(0.1f, Math.min(1f, pitchLevel));
        float resp = vibeIntensity * 1.2f * (0.5f + 0.5f * pl);
        // The response factor is scaled from 0.5 at zero intensity up to 1 at full intensity, then
        // clamped to 80..255, so a weak beat never drops below 80.
        int amp = (int) Math.max(AMP_MIN, Math.min(AMP_MAX, (0.5f + 0.5f * intensity) * resp));
        DiagLog.d(TAG, "onBeat energy=" + String.format("%.2f", intensity)
                + " pitch=" + String.format("%.2f", pitchLevel) + " inten=" + vibeIntensity
                + " ms=" + ms + " amp=" + amp + " ampCtl=" + vibrator.hasAmplitudeControl());
        try {
            if (vibrator.hasAmplitudeControl()) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms, amp));
            } else {
                vibrator.vibrate(ms);
            }
        } catch (Exception e) {
            DiagLog.d(TAG, "createOneShot failed, fallback to plain vibrate: " + e);
            try {
                vibrator.vibrate(ms);
            } catch (Exception e2) {
                DiagLog.d(TAG, "plain vibrate also failed: " + e2);
            }
        }
    }

    /**
     * 体感震动：按 motionEnergy 同时决定震动时长与振幅，颠簸越强震动越久越重。
     */
    public void onMotion(float motionEnergy, boolean vibeEnabled, int intensity) {
        if (!vibeEnabled || vibrator == null || !vibrator.hasVibrator()) return;
        long now = SystemClock.elapsedRealtime();
        // 最小节流间隔，防感应连发导致震动片段重叠。
        if (now - lastMotionVibeMs < 260) return;
        lastMotionVibeMs = now;
        // 震动时长按能量动态算，限制在 15..60ms。
        long ms = (long) (20 + motionEnergy * 40);
        // Energy 0..1 maps to 20..60 ms, so the 15 ms floor only affects negative energy.
        ms = Math.max(15, Math.min(60, ms));
        // 振幅按能量与滑杆强度动态算，限制在 30..180。
        int amp = (int) Math.max(30, Math.min(180, (0.3f + motionEnergy) * (intensity * 0.8f) * 1.5f));
        // Amplitude example: energy 0.5 with slider 100 gives 0.8 × 80 × 1.5 = 96, and slider 0
        // always yields the floor of 30.
        DiagLog.d(TAG, "onMotion energy=" + String.format("%.2f", motionEnergy) + " ms=" + ms + " amp=" + amp);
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

    /** 取消正在进行的震动。 */
    public void release() {
        // Stops the vibration now playing; both throttle timestamps are left unchanged.
        try { vibrator.cancel(); } catch (Exception ignored) {}
    }
}
