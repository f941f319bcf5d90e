package io.github.alranex.rgbbeat.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MotionSenseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // energy and vehicle flag last reported by the engine's and the core's MotionSense
    private final float[] energy = new float[2];
    private final boolean[] active = new boolean[2];

    /** Two seconds of 50 Hz readings, x alternating by +/- shake around a phone lying flat. */
    private static void feed(ShadowSensorManager sm, Sensor sensor, float shake) {
        for (int i = 0; i < 100; i++) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                    new float[] {i % 2 == 0 ? shake : -shake, 0f, 9.81f}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void plainAccelerometerAtRestIsStillAndShakingIsMotion() {
        ShadowSensorManager sm = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(accelerometer);
        new MotionSense(app, (e, x, y, j, on) -> { energy[0] = e; active[0] = on; }).start();
        new io.github.alranex.rgbbeat.core.MotionSense(app, (e, x, y, j, on) -> { energy[1] = e; active[1] = on; }).start();

        feed(sm, accelerometer, 0f);
        for (int i = 0; i < 2; i++) {
            assertEquals(0f, energy[i], 0.05f);
            assertTrue(!active[i]);
        }
        feed(sm, accelerometer, 4f);
        for (int i = 0; i < 2; i++) assertTrue("energy " + energy[i], energy[i] > 0.1f && active[i]);
    }
}
