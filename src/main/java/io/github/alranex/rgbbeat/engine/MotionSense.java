/*
 * Turns accelerometer events into smoothed energy, X and Y offsets, a jitter score and a debounced
 * vehicle flag, delivering them to the listener on each sensor event. start registers this object
 * with the sensor service and stop unregisters it. Between those calls, onSensorChanged low-pass
 * filters the axes and derives every output from the filtered magnitude. Two timers add
 * hysteresis, so the flag turns on only after sustained motion and off only after sustained
 * stillness.
 */
package io.github.alranex.rgbbeat.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import io.github.alranex.rgbbeat.data.DiagLog;

/**
 * 感应模式数据源：加速度计 → 归一化的 X/Y 偏移 + 总能量 + 抖动度 + 行车识别。
 *
 * 优先用 TYPE_LINEAR_ACCELERATION，不可用时退回 TYPE_ACCELEROMETER。
 */
public final class MotionSense implements SensorEventListener {

    public interface Listener {
        /**
         * @param energy 总能量 0..1（低通后三轴模长）
         * @param x      X 轴偏移 -1..1
         * @param y      由 Z 轴低通值归一的偏移 -1..1
         * @param jitter 抖动度 0..1：模长急剧变化
         */
        void onMotion(float energy, float x, float y, float jitter, boolean vehicleActive);
    }

    private static final String TAG = "RGBBeat/Motion";

    // 行车判定阈值：模长超过此值持续 ACTIVE_MS 后置位。
    private static final float ACTIVE_THRESHOLD = 0.15f;
    private static final long ACTIVE_MS = 1200;
    // 恢复静止后，active 至少维持 STILL_MS 才灭。
    private static final long STILL_MS = 2500;

    // 三轴指数低通系数。
    private static final float LPF_ALPHA = 0.25f;
    // 偏移归一分母。
    private static final float LIN_MAX = 2.5f;
    // 能量归一分母。
    private static final float LIN_ENERGY_MAX = 3f;

    private final Context ctx;
    private final Listener listener;
    private SensorManager sm;
    private boolean running;

    // 低通后的三轴加速度。
    private float ax, ay, az;
    // 抖动差分用：上一帧的合成模长。
    private float lastMag;
    // 行车识别计时：疑似运动 / 疑似静止的起始时间（0=未计时）。
    private long activeSince, stillSince;
    private boolean lastActive;
    // 只有普通加速度计时置位：gx/gy/gz 跟踪重力，读数先扣除它。
    private boolean withGravity;
    private float gx, gy, gz;

    public MotionSense(Context ctx, Listener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    public void start() {
        // A second start while running does nothing. If no sensor exists, running is cleared so a
        // later start can retry.
        if (running) return;
        running = true;
        sm = ctx.getSystemService(SensorManager.class);
        // 优先线性加速度（已扣除重力），拿不到再退回加速度计。
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        withGravity = s == null;
        if (s == null) s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (s == null) { DiagLog.d(TAG, "no accelerometer available"); running = false; return; }
        sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
        DiagLog.d(TAG, "motion sensor started: " + s.getName() + " type=" + s.getType());
    }

    public void stop() {
        running = false;
        if (sm != null) {
            try { sm.unregisterListener(this); } catch (Throwable ignored) {}
        }
        sm = null;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent ev) {
        try {
            if (!running) return;
            // Each event moves the filtered axes a quarter of the way toward the new reading, so a
            // step change reaches about 68% after four events.
            float lx = ev.values[0], ly = ev.values[1], lz = ev.values[2];
            if (withGravity) {
                // 重力是读数的慢变部分（低通 0.2，以首个读数起步），其余才是运动。
                if (gx == 0f && gy == 0f && gz == 0f) { gx = lx; gy = ly; gz = lz; }
                gx += (lx - gx) * 0.2f; gy += (ly - gy) * 0.2f; gz += (lz - gz) * 0.2f;
                lx -= gx; ly -= gy; lz -= gz;
            }

            // 指数低通：平滑瞬态。
            ax += (lx - ax) * LPF_ALPHA;
            ay += (ly - ay) * LPF_ALPHA;
            az += (lz - az) * LPF_ALPHA;
            // 三轴合成模长 √(ax² + ay² + az²)，总能量与抖动都据此。
            float mag = (float) Math.sqrt(ax * ax + ay * ay + az * az);
            // Energy saturates at a filtered magnitude of 3; magnitude 1.5 gives 0.5.
            float energy = Math.min(1f, mag / LIN_ENERGY_MAX);
            // 抖动度：相邻帧模长差分。
            float jitter = Math.min(1f, Math.abs(mag - lastMag) * 9f);
            // A magnitude change of 0.05 gives jitter 0.45, and changes of about 0.111 or more
            // saturate at 1. lastMag starts at 0, so the first event is measured from zero.
            lastMag = mag;
            // 行车判定：超阈值持续够久才置位；恢复静止时持续够久才灭。
            boolean active = mag > ACTIVE_THRESHOLD;
            long now = SystemClock.elapsedRealtime();
            boolean wasActive = lastActive;
            boolean vActive;
            // While off, motion above 0.15 must last 1200 ms without a dip before the flag turns
            // on, and any dip restarts that timer.
            if (!wasActive) {
                if (active) {
                    if (activeSince == 0L) activeSince = now;
                    vActive = now - activeSince >= ACTIVE_MS;
                } else {
                    activeSince = 0L;
                    vActive = false;
                }
            } else if (active) {
                stillSince = 0L;  // 再次动起来，清空静止计时
                vActive = true;
            } else {
                if (stillSince == 0L) stillSince = now;
                vActive = now - stillSince < STILL_MS;
            }
            // On a transition the opposite timer is cleared, so leftover timing from an earlier
            // episode cannot shorten the next one.
            if (vActive != wasActive) {
                lastActive = vActive;
                if (vActive) stillSince = 0L;
                else activeSince = 0L;
            }
            // X comes from the filtered X axis and Y from the filtered Z axis, each divided by 2.5
            // and clamped; 3.0 gives 1.2, which clamps to 1.
            float x = clamp(ax / LIN_MAX);
            float y = clamp(az / LIN_MAX);

            if (listener != null) listener.onMotion(energy, x, y, jitter, vActive);

            // 记录 vehicleActive 变化用于调试
            if (vActive != wasActive) {
                DiagLog.d(TAG, "vehicleActive=" + vActive + " energy=" + String.format("%.2f", energy) +
                        " x=" + String.format("%.2f", x) + " y=" + String.format("%.2f", y) +
                        " jitter=" + String.format("%.2f", jitter));
            }
        } catch (Throwable t) {
            DiagLog.w(TAG, "motion sense err: " + t);
        }
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }
}
