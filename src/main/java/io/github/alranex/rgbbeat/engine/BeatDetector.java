/*
 * Turns time-ordered energy frames into a beat flag, a beat counter, a normalised level and a BPM
 * estimate, all written into the shared BeatState. Each feed call first updates a 64-frame rolling
 * mean, then decides whether this frame is a beat, and then rewrites the outputs from that mean.
 */
package io.github.alranex.rgbbeat.engine;

import io.github.alranex.rgbbeat.data.DiagLog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 节拍检测：能量滑动均值 + 阈值穿越 + 防抖；并维护 BPM 估计。
 * 拍间隔用相邻拍的时间差计算。
 */
public final class BeatDetector {

    private static final String TAG = "RGBBeat/Beat";

    private static final int WINDOW = 64;          // 滑动均值窗口大小
    private static final int WARMUP = 16;          // 开始判拍前至少积累的样本数
    private static final int BPM_WINDOW = 20;      // 用于估算 BPM 的最近拍数

    private final BeatState state;
    private final float threshold;
    private final long cooldownMs;
    private final float energyFloor;

    private final Deque<Float> window = new ArrayDeque<>(WINDOW + 1);
    private final Deque<Long> hits = new ArrayDeque<>(BPM_WINDOW + 1);
    private float mean = 0f;
    private float maxEnergy = 1.0f;
    private long lastHit = -1L;

    public BeatDetector(BeatState state, float threshold, long cooldownMs) {
        // 未指定能量地板时用 0.015。
        this(state, threshold, cooldownMs, 0.015f);
    }

    public BeatDetector(BeatState state, float threshold, long cooldownMs, float energyFloor) {
        this.state = state;
        // 触发阈值下限 1.05：能量须超过均值基线的若干倍才算一拍；冷却下限 60ms。
        this.threshold = Math.max(1.05f, threshold);
        this.cooldownMs = Math.max(60, cooldownMs);
        this.energyFloor = Math.max(0f, energyFloor);
    }

    public void feed(float energy, long nowMs) {
        if (window.size() >= WINDOW) window.poll();
        window.add(energy);
        float s = 0f;
        for (float v : window) s += v;
        // The mean includes the current frame and is recomputed in full on each call over up to 64
        // values.
        mean = s / window.size();

        // 峰值跟踪：缓慢衰减，但不低于 1.0。
        if (energy > maxEnergy) maxEnergy = energy;
        else maxEnergy = Math.max(maxEnergy * 0.9995f, 1.0f);

        // Example: with threshold 1.5 and mean 0.2, energy must exceed 0.3. The first beat ignores
        // the cooldown because lastHit starts at -1.
        boolean hitNow = false;

        // 防抖 + 能量地板：需暖机、超过能量绝对下限、超过均值×阈值，且距上一拍已过冷却时间。
        if (window.size() >= WARMUP && energy >= energyFloor
                && energy > mean * threshold
                && (lastHit < 0 || nowMs - lastHit >= cooldownMs)) {
            hitNow = true;
            lastHit = nowMs;
            state.beatSeq++;
            if (hits.size() >= BPM_WINDOW) hits.poll();
            hits.add(nowMs);
            DiagLog.d(TAG, "hit energy=" + String.format("%.3f", energy)
                    + " mean=" + String.format("%.3f", mean)
                    + " ratio=" + String.format("%.2f", mean > 0 ? energy / mean : 0f)
                    + " bpm=" + estimateBpm());
        }
        state.beat = hitNow;

        // energy / intensity 描述当前能量相对阈值的比例，限制在 0..1。
        float amount = (mean > 0f) ? energy / (mean * threshold) : 0f;
        // Energy 0.24 over mean 0.2 × threshold 1.5 gives 0.8, and anything at or above the
        // trigger level reads 1.
        amount = clamp(amount, 0f, 1f);
        state.energy = amount;
        state.intensity = amount;

        state.bpm = estimateBpm();
    }

    private float estimateBpm() {
        // Averages the gaps between up to 20 beat times, which equals (last − first)/(count − 1).
        // Gaps of 500 ms give 120 BPM, and results clamp to 40..240.
        if (hits.size() < 2) return 0f;
        Long[] arr = hits.toArray(new Long[0]);
        double sum = 0;
        for (int i = 1; i < arr.length; i++) sum += arr[i] - arr[i - 1];
        double avgGap = sum / (arr.length - 1);
        if (avgGap <= 0) return 0f;
        double b = 60000.0 / avgGap;
        if (b < 40) b = 40;
        if (b > 240) b = 240;
        return (float) b;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
