/*
 * Converts either the global output-mix spectrum from Visualizer or raw microphone PCM into
 * onFrame calls that carry energy, pitch level, pitch hue and an elapsedRealtime timestamp. start
 * picks the source and stop tears both sources down. The volatile running flag is shared by these
 * two methods, the FFT callback and the mic thread, so clearing it silences both producers. FFT
 * frames get their pitch from dominantInfo and scaleStrength, while mic frames carry RMS energy
 * and fixed neutral pitch values.
 */
package io.github.alranex.rgbbeat.engine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;

import io.github.alranex.rgbbeat.data.DiagLog;

/**
 * 音频源抽取：两种输入，统一收口为 onFrame 回调（总能量 + 峰值频率的 pitch/hue）。
 *
 * - "auto"（默认）：优先全局频谱 Visualizer，不可用时退回麦克风。
 * - "visualizer"  ：仅 Visualizer。
 * - "mic"         ：AudioRecord 麦克风，用捕获帧 RMS 作为能量。
 */
public final class AudioCapture {

    public interface FrameListener {
        void onFrame(float energy, float pitchLevel, float pitchHue, long timeMs);
    }

    private static final String TAG = "RGBBeat/AudioCapture";
    private static final double BASE_A4 = 440.0;

    private final FrameListener listener;

    private Visualizer visualizer;
    private AudioRecord mic;
    private Thread micThread;
    private volatile boolean running;

    private int sampleRate = 44100;
    private int captureSize = 1024;

    public AudioCapture(FrameListener listener) {
        this.listener = listener;
    }

    // ========= 启动 / 停止 =========

    /**
     * @param source "mic" / "visualizer" / "auto"（null 按 auto）。
     * @return 是否成功开始收集
     */
    public boolean start(String source) {
        // Stopping first releases any Visualizer or AudioRecord left by an earlier start, so two
        // sources are never held at once. running is set only after this because stop clears it.
        stop();
        running = true;
        // Only the exact string "mic" skips the Visualizer. Null or any unrecognised string
        // behaves like "auto", and only "visualizer" suppresses the microphone fallback below.
        boolean wantMic = "mic".equals(source);
        if (!wantMic) {
            try {
                startVisualizer();
                DiagLog.d(TAG, "Visualizer 全局频谱已启动 sr=" + visualizer.getSamplingRate()
                        + " cap=" + visualizer.getCaptureSize());
                return true;
            } catch (Exception e) {
                DiagLog.d(TAG, "Visualizer 不可用，尝试麦克风: " + e.getMessage());
                // A partly built Visualizer is released before falling back. running stays true so
                // the mic thread can use it.
                stopVisualizer();
            }
        }
        if (!"visualizer".equals(source)) {
            // auto / 显式 mic 均走麦克风作为退路
            if (startMic()) {
                DiagLog.d(TAG, "麦克风拾音已启动");
                return true;
            }
        }
        running = false;
        return false;
    }

    public void stop() {
        stopVisualizer();
        stopMic();
        running = false;
    }

    // ========= Visualizer（全局频谱，只读 FFT） =========

    private void startVisualizer() {
        // Audio session 0 attaches to the global output mix, so the spectrum follows whatever the
        // device is playing.
        visualizer = new Visualizer(0);
        int[] range = Visualizer.getCaptureSizeRange();
        // The largest allowed capture size gives the finest bins. The resulting sampling rate and
        // size are cached because dominantInfo maps bins to frequencies with them; the rate comes
        // in milliHertz.
        visualizer.setCaptureSize(range[1]);
        sampleRate = visualizer.getSamplingRate() / 1000;
        captureSize = visualizer.getCaptureSize();

        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int rate) {
                try {
                    if (!running) return;
                    // Bytes 0 and 1 hold the DC and Nyquist real parts, so n counts the (re, im)
                    // pairs that follow; a 1024-byte capture gives n = 511.
                    int n = (fft.length - 2) / 2;
                    float sum = 0f;
                    for (int i = 1; i <= n; i++) {
                        byte re = fft[2 * i];
                        byte im = fft[2 * i + 1];
                        sum += (float) Math.sqrt(re * re + im * im);
                    }
                    // Mean bin magnitude divided by 128, the signed-byte scale, so energy does not
                    // grow with capture size. n is floored at 1 for tiny arrays.
                    float energy = sum / Math.max(1, n) / 128f;
                    float[] pitchInfo = dominantInfo(fft);
                    listener.onFrame(energy, pitchInfo[1], pitchInfo[2],
                            SystemClock.elapsedRealtime());
                    logEverySecond(energy, pitchInfo);
                } catch (Throwable e) {
                    DiagLog.w(TAG, "fft callback error: " + e);
                }
            }

            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int rate) {
            }
        }, Visualizer.getMaxCaptureRate() /*mHz*/, /*waveform*/ false, /*fft*/ true);
        visualizer.setEnabled(true);
    }

    private void stopVisualizer() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception ignored) {}
            visualizer = null;
        }
    }

    // ========= 麦克风 =========

    private boolean startMic() {
        try {
            // 缓冲至少 4096 字节。
            int minBuf = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for unsupported formats, so
            // non-positive results fall back to 4096. Either way the buffer holds at least 4096
            // bytes.
            final int bufSize = Math.max(minBuf > 0 ? minBuf : 4096, 4096);
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                mic.release();
                mic = null;
                return false;
            }
            final short[] buf = new short[bufSize / 2];
            mic.startRecording();

            micThread = new Thread(() -> {
                while (running) {
                    try {
                        int n = mic.read(buf, 0, buf.length);
                        if (n > 0) {
                            long sum2 = 0;
                            for (int i = 0; i < n; i++) {
                                sum2 += (long) buf[i] * buf[i];
                            }
                            // RMS divided by 32768 gives 0..1; a constant amplitude of 16384
                            // yields 0.5.
                            double rms = Math.sqrt((double) sum2 / n) / 32768.0;
                            // The mic path has no spectrum, so it repeats dominantInfo's neutral
                            // pitch level 0.5 and hue 0.
                            listener.onFrame((float) rms, 0.5f, 0f,
                                    SystemClock.elapsedRealtime());
                        }
                    } catch (Throwable e) {
                        DiagLog.w(TAG, "mic thread error: " + e);
                        // The pause keeps a persistent read error from spinning the loop, and an
                        // interrupt during it ends the thread.
                        try { Thread.sleep(50); } catch (InterruptedException ignored) { break; }
                    }
                }
            }, "rgbbeat-mic");
            micThread.start();
            return true;
        } catch (Exception e) {
            DiagLog.w(TAG, "麦克风启动失败: " + e.getMessage());
            return false;
        }
    }

    private void stopMic() {
        // Clearing running lets the read loop exit. join waits at most 300 ms before the recorder
        // is stopped and released.
        running = false;
        if (micThread != null) {
            try { micThread.join(300); } catch (InterruptedException ignored) {}
            micThread = null;
        }
        if (mic != null) {
            try { mic.stop(); } catch (Exception ignored) {}
            mic.release();
            mic = null;
        }
    }

    // ========= 每秒抽样日志 =========

    private long lastLogMs = 0L;

    /**
     * Limits this log line to one per second of elapsedRealtime. It is reached only from the FFT
     * callback, which is why the source tag is fixed.
     */
    private void logEverySecond(float energy, float[] pitchInfo) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastLogMs < 1000) return;
        lastLogMs = now;
        DiagLog.d(TAG, "fft energy=" + String.format("%.3f", energy)
                + " pitch=" + String.format("%.2f", pitchInfo[1])
                + " hue=" + String.format("%.0f", pitchInfo[2])
                + " freq=" + String.format("%.0f", pitchInfo[0]) + "Hz"
                + " sr=" + sampleRate + " cap=" + captureSize
                + " src=visualizer");
    }

    /** @return [freqHz, pitchLevel(0..1), hue(180..350)] */
    private float[] dominantInfo(byte[] fft) {
        int n = (fft.length - 2) / 2;
        if (n <= 0) return new float[]{0f, 0.5f, 0f};
        // Only bins from 150 Hz to 5000 Hz are searched. With sampleRate 44100 and captureSize
        // 1024 these are bins 3 through 116.
        int minBin = Math.max(1, (int) (captureSize * 150.0 / sampleRate));
        int maxBin = Math.min(n, (int) (captureSize * 5000.0 / sampleRate));
        int bestBin = -1;
        double bestMag = -1;
        for (int k = minBin; k <= maxBin; k++) {
            byte re = fft[2 * k];
            byte im = fft[2 * k + 1];
            double mag = re * (double) re + im * (double) im;
            if (mag > bestMag) { bestMag = mag; bestBin = k; }
        }
        // An all-zero spectrum or an empty bin range returns the same neutral triple as an empty
        // array.
        if (bestBin <= 0 || bestMag <= 0) return new float[]{0f, 0.5f, 0f};
        // Bin 10 at 44100/1024 gives 430.7 Hz. With A4 = 440 Hz as note 69, that frequency becomes
        // note 68.63.
        double freq = bestBin * (double) sampleRate / captureSize;
        double pitchNo = 12.0 * Math.log(freq / BASE_A4) / Math.log(2.0) + 69.0;
        float ps = scaleStrength(pitchNo);
        // Hue runs linearly from 180 at 150 Hz to 350 at 5000 Hz; 430.7 Hz gives about 189.8.
        float t = (float) Math.max(0, Math.min(1, (freq - 150) / 4850.0));
        float hue = 180f + t * 170f;
        return new float[]{(float) freq, ps, hue};
    }

    private static float scaleStrength(double midi) {
        // Rounds to the nearest note, and the double modulo keeps the pitch class in 0..11 for
        // negative notes. Each octave adds 0.34 to a base of 0.25 plus a per-class step. Note 69
        // is class 9 in octave 5, giving 0.25 + 0.26 = 0.51. Every note in octave 3 or below
        // clamps to 0.
        int note = (int) Math.round(midi);
        int pc = ((note % 12) + 12) % 12;
        int octave = note / 12;
        double[] idx = {0.0, 0.03, 0.06, 0.09, 0.12, 0.14, 0.17, 0.2, 0.23, 0.26, 0.29, 0.32};
        double s = (octave - 5) * 0.34 + 0.25 + idx[pc];
        if (s < 0) s = 0; if (s > 1) s = 1;
        return (float) s;
    }
}
