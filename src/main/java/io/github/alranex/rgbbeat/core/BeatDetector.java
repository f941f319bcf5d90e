/*
 * Decides for each energy value whether it is a beat, and on every feed call writes beat, energy,
 * intensity and bpm into the shared BeatState, incrementing beatSeq on each hit. Hit times feed a
 * BPM estimate from the last 20 hits.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 节奏判定：以最近若干帧能量的滑动均值 mean 为基线，
 * 能量不低于下限、超过 mean*threshold 且冷却已过即判为一拍；
 * energy/intensity 给出相对 mean*threshold 的能量比(0..1)。
 */
public final class BeatDetector {
    private static final String TAG = "RGBBeat/Beat";
    // 能量滑动窗口(帧数上限)
    private static final int WINDOW = 64;
    // 最少累计帧数，不足不判拍
    private static final int WARMUP = 16;
    // BPM 估算用最近命中个数
    private static final int BPM_WINDOW = 20;

    private final BeatState state;
    private final float threshold;
    private final long cooldownMs;
    private final float energyFloor;

    private final Deque<Float> window = new ArrayDeque<>(WINDOW + 1);
    private final Deque<Long> hits = new ArrayDeque<>(BPM_WINDOW + 1);
    private float mean = 0f;
    private float maxEnergy = 1f;
    /**
     * -1 means no hit yet, so the first qualifying frame is not held back by the cooldown.
     */
    private long lastHit = -1;

    /**
     * Keeps threshold at least 1.05, cooldown at least 60 ms and the floor non-negative.
     */
    public BeatDetector(BeatState state, float threshold, long cooldownMs, float energyFloor) {
        this.state = state;
        this.threshold = Math.max(1.05f, threshold);
        this.cooldownMs = Math.max(60, cooldownMs);
        this.energyFloor = Math.max(0f, energyFloor);
    }

    public BeatDetector(BeatState state, float threshold, long cooldownMs) {
        this(state, threshold, cooldownMs, 0.015f);
    }

    public void feed(float energyRaw, long timeMs) {
        // 滑动窗口维护能量均值
        if (window.size() >= WINDOW) window.poll();
        window.add(energyRaw);
        float sum = 0f;
        for (float v : window) sum += v;
        // The mean includes the current frame: 63 frames at 0.1 and a 0.5 spike give mean 0.106,
        // so with threshold 1.5 the bar is 0.159 and the spike hits.
        mean = sum / window.size();

        if (energyRaw > maxEnergy) maxEnergy = energyRaw;
        else maxEnergy = Math.max(maxEnergy * 0.9995f, 1f);

        boolean hit = window.size() >= WARMUP
                && energyRaw >= energyFloor
                && energyRaw > mean * threshold
                && (lastHit < 0 || (timeMs - lastHit) >= cooldownMs);

        if (hit) {
            lastHit = timeMs;
            state.beatSeq++;
            if (hits.size() >= BPM_WINDOW) hits.poll();
            hits.add(timeMs);
            DiagLog.d(TAG, "hit energy=" + fmt(energyRaw)
                    + " mean=" + fmt(mean)
                    + " ratio=" + String.format("%.2f", mean > 0 ? energyRaw / mean : 0f)
                    + " bpm=" + estimateBpm());
        }

        state.beat = hit;
        // In the example above the ratio is 0.5 / 0.159 ≈ 3.1, clamped to 1; energy and intensity
        // get the same value.
        final float ratio = mean > 0 ? energyRaw / (mean * threshold) : 0f;
        state.energy = clamp(ratio, 0f, 1f);
        state.intensity = clamp(ratio, 0f, 1f);
        // Recomputed every frame, so bpm holds its last estimate between hits.
        state.bpm = estimateBpm();
    }

    private static String fmt(float v) {
        return String.format("%.3f", v);
    }

    private float estimateBpm() {
        if (hits.size() < 2) return 0f;
        Long[] arr = hits.toArray(new Long[0]);
        double total = 0;
        // The gaps sum to last minus first: hits at 0, 500 and 1000 ms give 500 ms and 120 BPM.
        for (int i = 1; i < arr.length; i++) total += arr[i] - arr[i - 1];
        double avgMs = total / (arr.length - 1);
        if (avgMs <= 0) return 0f;
        double bpm = 60000.0 / avgMs;
        // The 60 ms minimum cooldown alone would allow up to 1000 BPM.
        if (bpm < 40) bpm = 40;
        if (bpm > 240) bpm = 240;
        return (float) bpm;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
