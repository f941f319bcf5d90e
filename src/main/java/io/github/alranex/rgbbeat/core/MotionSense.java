/*
 * Turns accelerometer samples into per-sample values for a listener: a 0..1 energy from the
 * smoothed acceleration magnitude, x and y positions in -1..1 from two axes, a 0..1 jitter from
 * the change in magnitude, and a vehicle-active flag with hysteresis. start() picks the
 * linear-acceleration sensor or, failing that, the raw accelerometer with a running gravity
 * estimate removed. stop() does not reset the filter and timer fields, so a restart continues from
 * the previous values.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Samples device motion (linear acceleration, falling back to the plain accelerometer)
 * and reports energy, position, jitter and a debounced vehicle-active state.
 */
public final class MotionSense implements SensorEventListener {

    private static final String TAG = "RGBBeat/Motion";

    public interface Listener {
        /**
         * Called once for every processed sample, whether or not the active flag changed.
         */
        void onMotion(float energy, float x, float y, float jitter, boolean vehicleActive);
    }

    /**
     * Smoothed magnitude, in m/s^2, above which a sample counts as moving.
     */
    private static final float ACTIVE_THRESHOLD = 0.15f;
    /**
     * Both in elapsedRealtime milliseconds, compared against activeSince and stillSince.
     */
    private static final long ACTIVE_MS = 1200;
    private static final long STILL_MS = 2500;

    private final Context ctx;
    private final Listener listener;
    private SensorManager sm;
    private boolean running;

    private float ax, ay, az;
    private float lastMag;
    /**
     * Start times of the current run of moving or still samples, where 0 means no run is in
     * progress.
     */
    private long activeSince;
    private long stillSince;
    private boolean lastActive;
    /** Set when only the plain accelerometer exists; gx, gy, gz then track gravity to subtract. */
    private boolean withGravity;
    private float gx, gy, gz;

    public MotionSense(Context c, Listener l) {
        this.ctx = c;
        this.listener = l;
    }

    public void start() {
        if (running) return;
        running = true;
        sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer fallback includes gravity, so onSensorChanged takes it out first.
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        withGravity = s == null;
        if (s == null) s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (s == null) {
            DiagLog.d(TAG, "no accelerometer available");
            // running is cleared so that a later start() can try again.
            running = false;
            return;
        }
        sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
        DiagLog.d(TAG, "motion sensor started: " + s.getName() + " type=" + s.getType());
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        try {
            if (!running) return;
            float rx = e.values[0], ry = e.values[1], rz = e.values[2];
            if (withGravity) {
                // Gravity is the slow part of the reading (low-pass 0.2, seeded by the first
                // reading); the rest is motion.
                if (gx == 0f && gy == 0f && gz == 0f) { gx = rx; gy = ry; gz = rz; }
                gx += (rx - gx) * 0.2f; gy += (ry - gy) * 0.2f; gz += (rz - gz) * 0.2f;
                rx -= gx; ry -= gy; rz -= gz;
            }
            // light smoothing (low-pass ~ 0.25)
            ax += (rx - ax) * 0.25f;
            ay += (ry - ay) * 0.25f;
            az += (rz - az) * 0.25f;

            float mag = (float) Math.sqrt(ax * ax + ay * ay + az * az);
            // Example: a smoothed magnitude of 1.5 gives energy 0.5, and anything from 3 up gives
            // 1.
            float energy = Math.min(1f, mag / 3.0f);   // capped at 3 m/s^2
            float jiggle = Math.abs(mag - lastMag);
            lastMag = mag;
            // Example: a change of 0.05 between samples gives jitter 0.45; about 0.111 or more
            // gives 1.
            float jitter = Math.min(1f, jiggle * 9f);

            // Map the x and z axes to light position.
            float x = clamp(ax / 2.5f);
            // Dividing by 2.5 and clamping means 2.5 m/s^2 or more reaches the edge; ax 1.25 gives
            // x 0.5.
            float y = clamp(az / 2.5f);

            // 驻车/行驶判定：持续运动 ACTIVE_MS→行驶；
            // 持续静止 STILL_MS→驻车。避免单次抖动误判。
            boolean moving = mag > ACTIVE_THRESHOLD;
            boolean active;
            long now = SystemClock.elapsedRealtime();
            boolean wasActive = lastActive;
            // Example: moving samples starting at 10000 keep active false until a sample at 11200
            // or later, and one still sample in between restarts the count.
            if (!lastActive) {
                // 驻车态：连续运动够 ACTIVE_MS 才切行驶
                if (moving) {
                    if (activeSince == 0) activeSince = now;
                    active = (now - activeSince) >= ACTIVE_MS;
                } else {
                    activeSince = 0;
                    active = false;
                }
            } else {
                // 行驶态：连续静止够 STILL_MS 才切驻车
                if (!moving) {
                    if (stillSince == 0) stillSince = now;
                    // Example: when active and still from 20000, the flag stays true until a
                    // sample at 22500 or later.
                    active = (now - stillSince) < STILL_MS;   // 未够就仍算行驶
                } else {
                    stillSince = 0;
                    active = true;
                }
            }
            // On a switch the opposite timer is cleared, so the next transition starts counting
            // fresh.
            if (active != lastActive) {
                // 记录切换
                lastActive = active;
                if (active) {
                    stillSince = 0;
                } else {
                    activeSince = 0;
                }
            }

            if (listener != null) listener.onMotion(energy, x, y, jitter, active);

            // Only transitions are logged, one line each.
            if (active != wasActive) {
                lastActive = active;
                DiagLog.d(TAG, "vehicleActive=" + active + " energy=" + String.format("%.2f", energy)
                        + " x=" + String.format("%.2f", x) + " y=" + String.format("%.2f", y)
                        + " jitter=" + String.format("%.2f", jitter));
            }
        } catch (Throwable t) {
            // Never let exceptions escape the sensor callback.
            DiagLog.w(TAG, "motion sense err: " + t);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    public void stop() {
        // Clearing running also makes any sample that is already being delivered return early.
        running = false;
        if (sm != null) {
            try { sm.unregisterListener(this); } catch (Throwable ignored) {}
        }
        sm = null;
    }
}
