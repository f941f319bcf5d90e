package io.github.alranex.rgbbeat.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Visualizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioCaptureTest.DeviceVisualizer.class)
public class AudioCaptureTest {
    /** The output mix as a device reports it: 44.1 kHz in milliHertz, callbacks up to 20 Hz. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        static int captureRate;

        @Implementation protected static int[] getCaptureSizeRange() { return new int[] {128, 1024}; }
        @Implementation protected static int getMaxCaptureRate() { return 20000; }
        @Implementation @Override protected int native_getSamplingRate() { return 44_100_000; }

        @Implementation @Override
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener l, int rate, boolean wave, boolean fft) {
            captureRate = rate;
            return super.setDataCaptureListener(l, rate, wave, fft);
        }
    }

    @Test
    public void visualizerPeakGivesPitchAndHueAtTheDeviceRate() throws Exception {
        List<float[]> frames = new ArrayList<>();
        AudioCapture capture = new AudioCapture((energy, level, hue, t) -> frames.add(new float[] {level, hue}));
        assertTrue(capture.start("visualizer"));
        assertEquals(20000, DeviceVisualizer.captureRate);
        Field field = AudioCapture.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        ShadowVisualizer visualizer = Shadow.extract(field.get(capture));
        // Bin 10 of 1024 samples at 44.1 kHz is 430.7 Hz: about note 69, hue 189.8.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getFft(byte[] fft) { fft[20] = 100; return Visualizer.SUCCESS; }
        });
        visualizer.triggerDataCapture();
        capture.stop();
        assertEquals(1, frames.size());
        assertEquals(0.51f, frames.get(0)[0], 0.01f);
        assertEquals(189.8f, frames.get(0)[1], 0.5f);
    }
}
