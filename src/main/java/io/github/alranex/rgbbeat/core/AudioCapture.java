/*
 * Turns audio into frames for a FrameListener, each with energy, a pitch-based strength, a hue and
 * an elapsedRealtime timestamp. start tears down any previous source, then, depending on mode,
 * tries a Visualizer on the global output mix and falls back to 44.1 kHz mono microphone reads on
 * a separate thread. Visualizer frames take energy from FFT magnitudes and strength and hue from
 * the loudest bin in 150–5000 Hz; microphone frames carry RMS energy with fixed strength 0.5 and
 * hue 0. The volatile running flag is shared with the FFT callback and the mic loop, and clearing
 * it ends the loop.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;

/**
 * 音频捕获。优先 Visualizer（系统媒体全局频谱），失败时回退麦克风。
 */
public final class AudioCapture {
    public interface FrameListener {
        /** energy: 全局能量；strength: 主峰音高强度(0..1)；hue: 主峰色相；timeMs: 事件时间戳(ms，与 SystemClock.elapsedRealtime 同基) */
        void onFrame(float energy, float strength, float hue, long timeMs);
    }

    private static final String TAG = "RGBBeat/AudioCapture";
    private static final double BASE_A4 = 440.0;

    private final FrameListener listener;
    private Visualizer visualizer;
    private Thread micThread;
    private AudioRecord mic;
    /**
     * Defaults used by dominantInfo until startVisualizer replaces them with the device's values;
     * the microphone path leaves them unchanged.
     */
    private int sampleRate = 44100;
    private int captureSize = 1024;

    private volatile boolean running;
    private long lastLogMs = 0;

    public AudioCapture(FrameListener listener) {
        this.listener = listener;
    }

    /** mode: "visualizer" 仅用 Visualizer；"mic" 仅用麦克风；其他值先试 Visualizer 再回退麦克风 */
    public boolean start(String mode) {
        // stop clears running, so running must be set true only after it.
        stop();
        running = true;
        if (!"mic".equals(mode)) {
            try {
                startVisualizer();
                DiagLog.d(TAG, "Visualizer 全局频谱已启动 sr=" + visualizer.getSamplingRate() + " cap=" + visualizer.getCaptureSize());
                return true;
            } catch (Exception e) {
                DiagLog.d(TAG, "Visualizer 不可用，尝试麦克风: " + e.getMessage());
                stopVisualizer();
            }
        }
        // In "visualizer" mode the && short-circuits and the microphone is never opened.
        if (!"visualizer".equals(mode) && startMic()) {
            DiagLog.d(TAG, "麦克风拾音已启动");
            return true;
        }
        running = false;
        return false;
    }

    private void startVisualizer() throws Exception {
        final Visualizer.OnDataCaptureListener l = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] w, int sr) { /* 暂不使用 */ }
            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int sr) {
                try {
                    if (!running) return;
                    // energy = 全部频点幅值的平均值，按 128 归一化
                    final int n = (fft.length - 2) / 2;
                    float sum = 0f;
                    for (int i = 1; i <= n; i++) {
                        int re = fft[i * 2];
                        int im = fft[i * 2 + 1];
                        sum += (float) Math.sqrt(re * re + im * im);
                    }
                    // Each component is a signed byte, so a magnitude reaches about 181 and energy
                    // about 1.41; Math.max guards an array too short to hold any pair.
                    float energy = sum / Math.max(1, n) / 128f;
                    final float[] d = dominantInfo(fft);
                    listener.onFrame(energy, d[1], d[2], SystemClock.elapsedRealtime());
                    logEverySecond(energy, d);
                } catch (Throwable t) {
                    DiagLog.w(TAG, "fft callback error: " + t);
                }
            }
        };

        // Session 0 attaches to the global output mix; any exception here propagates to start,
        // which then tries the microphone.
        visualizer = new Visualizer(0);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // getSamplingRate() 单位为 mHz，换算成 Hz 供频点计算
        sampleRate = visualizer.getSamplingRate() / 1000;
        captureSize = visualizer.getCaptureSize();

        visualizer.setDataCaptureListener(l,
                Visualizer.getMaxCaptureRate(), // 设备支持的最高回调频率(单位 mHz)
                false,    // waveform
                true      // fft
        );
        // setCaptureSize only works while the Visualizer is disabled, so enabling comes last.
        visualizer.setEnabled(true);
    }

    /** 每秒打印一次活跃指标 */
    private void logEverySecond(float energy, float[] d) {
        long now = SystemClock.elapsedRealtime();
        // lastLogMs starts at 0, so the first frame logs and later ones only once 1000 ms have
        // passed.
        if (now - lastLogMs < 1000) {
            return;
        }
        lastLogMs = now;
        DiagLog.d(TAG, "fft"
                + " energy=" + fmt(energy)
                + " pitch=" + String.format("%.2f", d[1])
                + " hue=" + String.format("%.0f", d[2])
                + " freq=" + String.format("%.0f", d[0]) + "Hz"
                + " sr=" + sampleRate + " cap=" + captureSize
                + " src=visualizer");
    }

    private static String fmt(float v) {
        return String.format("%.3f", v);
    }

    /** 返回 {dominantFreq, strength, hue}，strength/hue 对应主峰，全局 energy 另行计算 */
    private float[] dominantInfo(byte[] fft) {
        final int n = fft.length;
        final int bins = (n - 2) / 2;
        if (bins <= 0) return new float[]{0f, 0.5f, 0f};
        final double fMin = 150.0, fMax = 5000.0;
        // Limits the search to bins for 150 to 5000 Hz: with captureSize 1024 and sampleRate
        // 44100, kMin is 3 and kMax is 116.
        final int kMin = Math.max(1, (int) (captureSize * fMin / sampleRate));
        final int kMax = Math.min(bins, (int) (captureSize * fMax / sampleRate));
        double best = -1; int k = -1;
        for (int i = kMin; i <= kMax; i++) {
            double re = fft[i * 2], im = fft[i * 2 + 1];
            double m = re * re + im * im;
            if (m > best) { best = m; k = i; }
        }
        // An all-zero band leaves best at 0, and kMin above kMax leaves k at -1; both give the
        // neutral {0, 0.5, 0}.
        if (k <= 0 || best <= 0) return new float[]{0f, 0.5f, 0f};
        // Bin 10 in the example above is 10 × 44100 / 1024 ≈ 430.7 Hz, about MIDI 68.6, and t ≈
        // 0.058 gives hue ≈ 190; hue spans 180 to 350.
        double freq = (double) k * sampleRate / captureSize;
        double semis = 12.0 * Math.log(freq / BASE_A4) / Math.log(2.0);
        double midi = 69.0 + semis;
        float strength = scaleStrength(midi);
        float t = (float) Math.max(0.0, Math.min(1.0, (freq - fMin) / (fMax - fMin)));
        float hue = 180f + t * 170f;
        return new float[]{(float) freq, strength, hue};
    }

    /**
     * Maps a MIDI note to 0..1: 0.25 at C4, plus 0.34 per octave and about 0.03 per semitone. MIDI
     * 68.6 rounds to 69 (pitch class 9, octave 0), giving 0.51; MIDI 48 gives -0.09, clamped to 0.
     */
    private static float scaleStrength(double midi) {
        int mi = (int) Math.round(midi);
        int pitch = ((mi % 12) + 12) % 12;
        int octave = (mi / 12) - 5; // C4 = 0
        double strength = 0.25 + octave * 0.34
                + new double[]{0.0, 0.03, 0.06, 0.09, 0.12, 0.14, 0.17, 0.20, 0.23, 0.26, 0.29, 0.32}[pitch];
        if (strength < 0.0) strength = 0.0;
        else if (strength > 1.0) strength = 1.0;
        return (float) strength;
    }

    private void stopVisualizer() {
        if (visualizer != null) {
            try { visualizer.setEnabled(false); visualizer.release(); } catch (Exception ignored) {}
            visualizer = null;
        }
    }

    private boolean startMic() {
        try {
            int rate = 44100;
            int minBuf = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for an unsupported format; either way
            // the buffer is at least 4096 bytes.
            if (minBuf <= 0) minBuf = 4096;
            int buf = Math.max(minBuf, 4096);
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf);
            // An AudioRecord that fails to initialise is released and reported as failure, so
            // start returns false.
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) { mic.release(); mic = null; return false; }
            final short[] pcm = new short[buf / 2];
            mic.startRecording();
            micThread = new Thread(() -> {
                while (running) {
                    try {
                        int read = mic.read(pcm, 0, pcm.length);
                        if (read <= 0) continue;
                        long sum = 0;
                        for (int i = 0; i < read; i++) sum += (long) pcm[i] * pcm[i];
                        double rms = Math.sqrt((double) sum / read) / 32768.0;
                        listener.onFrame((float) rms, 0.5f, 0f, SystemClock.elapsedRealtime());
                    } catch (Throwable t) {
                        DiagLog.w(TAG, "mic thread error: " + t);
                        // Pauses 50 ms after an error; an interrupt during the pause ends the
                        // loop.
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
        // Clearing running first lets the loop exit; join waits at most 300 ms before the recorder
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

    public void stop() {
        stopVisualizer();
        stopMic();
        running = false;
    }
}
