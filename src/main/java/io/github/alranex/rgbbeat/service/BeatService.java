/*
 * Runs a foreground service that turns microphone frames and accelerometer samples into a shared
 * BeatState, decides when the light overlay should show, and keeps the renderer going. init builds
 * prefs, state, overlay, renderer and vibration, then starts the sampling pipelines that the data
 * mode selects; applyPrefs and swapDataSource stop and rebuild those pipelines when settings
 * change. Frame callbacks feed beat detection, record beat hit times, and drive a hysteresis that
 * sets musicActive. refreshOverlay combines that flag with the trigger signal and vehicleActive,
 * then posts show or hide runnables to the main thread. A watchdog on the main handler checks
 * every 30 seconds and restarts a stopped renderer; static accessors and forwarders expose private
 * fields and methods outside the instance.
 */
package io.github.alranex.rgbbeat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;

import io.github.alranex.rgbbeat.data.CrashGuard;
import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.data.LyricInfoReader;
import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.engine.AudioCapture;
import io.github.alranex.rgbbeat.engine.BeatDetector;
import io.github.alranex.rgbbeat.engine.BeatState;
import io.github.alranex.rgbbeat.engine.MotionSense;
import io.github.alranex.rgbbeat.engine.VibrationEngine;
import io.github.alranex.rgbbeat.render.LightOverlayView;
import io.github.alranex.rgbbeat.render.LightRenderer;
import io.github.alranex.rgbbeat.render.OverlayWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import unnamed.AudioSourceTask;
import unnamed.PreviewHighlightTask;
import unnamed.ServiceAction;
import unnamed.ServiceListener;

/**
 * 光效编排服务。
 *
 * 管两条采样管线（麦克风 AudioCapture / 加速度 MotionSense），按 prefs.dataMode
 * 组合：music 只跑麦克风、motion 只跑加速度、fusion 两路都跑。悬浮窗开关：
 *   - 触发信号（setTriggerActive）为真时常亮
 *   - 音乐自动检测（关闭=常亮）：3 秒内 ≥2 次节拍命中并持续 0.6 秒进入，4 秒无节拍退出
 *   - 晕车：motion / fusion 模式下 vehicleActive 时亮
 * mode 切换（prefs.mode）由本服务写入 state.mode。
 */
public class BeatService extends Service {

    private static final String TAG = "RGBBeat/Service";
    private static final String CHANNEL_ID = "rgbbeat";
    // 音乐候选：3 秒内 ≥2 次节拍命中
    private static final int MUSIC_HIT_WINDOW_MS = 3000;
    /**
     * Two hits are needed; the 16-slot buffer below holds enough timestamps for that count inside
     * the 3 s window.
     */
    private static final int MUSIC_HIT_MIN = 2;
    // 音乐自动判定：持续命中 0.6 秒进入，无节拍 4 秒退出
    private static final long MUSIC_ENTER_MS = 600;
    /**
     * The hold is measured from lastMusicMs, which is the latest frame that still saw at least two
     * hits in the window. The overlay therefore stays on until 4 s after the window falls below
     * two hits.
     */
    private static final long MUSIC_HOLD_MS = 4000;
    private static final int NOTIF_ID = 1;

    /**
     * Set in onCreate and cleared in onDestroy. It can be non-null before init has run, so its
     * state may still be null.
     */
    private static BeatService sInstance;

    public static BeatService instance() { return sInstance; }
    public static boolean isRunningNow() { return sInstance != null; }

    /**
     * Overlay show and hide, previews, toasts and the watchdog are all posted here so that they
     * run on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BeatState state;
    private Prefs prefs;
    private AudioCapture capture;
    private MotionSense motion;
    private BeatDetector detector;
    private OverlayWindow overlay;
    private LightRenderer renderer;
    private VibrationEngine vib;
    /**
     * The audio source the current capture was started with. applyPrefs compares it with the
     * preference to detect a change.
     */
    private String lastSource = "";
    /**
     * Edge detector for vehicleActive in onMotion; updateCarsick also reads it. swapDataSource
     * resets it to false whenever a motion pipeline is rebuilt.
     */
    private boolean lastVehicleActive = false;
    private boolean triggerActive = false;
    private boolean carsickActive = false;
    private long lastCarsickToastMs = 0;
    private long lastStateLogMs = 0;
    private boolean musicActive = false;
    private long lastMusicMs = 0;
    /**
     * 0 means no candidate run is under way. Otherwise it holds the timestamp of the first frame
     * in the current run that saw two or more hits.
     */
    private long musicSince = 0;
    // 最近节拍命中时间戳（环形缓冲）
    private final long[] musicHitTimes = new long[16];
    /**
     * Grows by one per beat, and the write slot is the index modulo 16, so the 17th beat
     * overwrites the first. recentBeatHits scans every slot and does not use this index.
     */
    private int musicHitIdx = 0;
    /**
     * Built as "title|artist". When it changes, the lyric clock and the parsed-lyric cache are
     * reset.
     */
    private String lastSongKey = "";
    /**
     * Fallback lyric clock, used only when the media session reports no playback position.
     */
    private long lyricStartElapsed = 0;
    private String lastLyricKey = "";
    /**
     * Parsed form of the text in lastLyricKey. It is re-parsed only when that text changes.
     */
    private final ArrayList<LyricInfoReader.LyricLine> parsed = new ArrayList<>();
    private long lastMusicToastMs = 0;
    /**
     * The latest decision from refreshOverlay. ensureOverlayOff rechecks it, so a later "want"
     * cancels a hide that was posted with a delay.
     */
    private boolean overlayWanted = false;
    /**
     * These are fixed instances so that removeCallbacks can cancel a pending show or hide before a
     * new one is posted.
     */
    private final Runnable turnOnRun = new Runnable() { @Override public void run() { ensureOverlayOn(); } };
    private final Runnable turnOffRun = new Runnable() { @Override public void run() { ensureOverlayOff(); } };

    private PowerManager.WakeLock wakeLock;
    /**
     * Counts watchdog restarts. It resets only when a tick finds the renderer running.
     */
    private int renderHealCount = 0;

    // 看门狗：渲染意外停止时自动重启（最多 5 次），每 30 秒检查一次
    private final Runnable watchdogRun = new Runnable() {
        // Example: the renderer stops while the overlay is wanted. The next tick raises the count
        // to 1 and restarts it. If a later tick sees it running, the count drops back to 0. Five
        // ticks in a row that each find it stopped use up the budget, and no further restarts
        // happen.
        @Override public void run() {
            try {
                if (isStarted(BeatService.this) && isOverlayWanted(BeatService.this)
                        && getRenderer(BeatService.this) != null && !getRenderer(BeatService.this).isRunning()) {
                    if (getRenderHealCount(BeatService.this) < 5) {
                        setRenderHealCount(BeatService.this, getRenderHealCount(BeatService.this) + 1);
                        DiagLog.w(TAG, "watchdog: render dead, restart #" + getRenderHealCount(BeatService.this));
                        getRenderer(BeatService.this).start();
                        if (getOverlay(BeatService.this) != null) getOverlay(BeatService.this).setVisible(true);
                    }
                } else if (getRenderer(BeatService.this) != null && getRenderer(BeatService.this).isRunning()) {
                    setRenderHealCount(BeatService.this, 0);
                }
            } catch (Throwable e) {
                DiagLog.w(TAG, "watchdog err: " + e);
            } finally {
                // The watchdog reschedules itself only while started; onDestroy clears started and
                // removes the pending callback.
                if (isStarted(BeatService.this)) getMainHandler(BeatService.this).postDelayed(this, 30000);
            }
        }
    };
    /**
     * Becomes true only after init succeeds. It blocks rebuilding on repeated start commands and
     * gates the task-removed restart.
     */
    private boolean started = false;

    @Override public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The instance is published before init, so instance() and isRunningNow() report the
        // service while prefs and state are still null.
        try { CrashGuard.install(this); } catch (Throwable ignored) {}
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command returns at once, so pipelines, the wake lock and the watchdog
        // are not created twice.
        if (started) return START_STICKY;

        try {
            // A service started through startForegroundService must call startForeground promptly,
            // so this runs before the slower init. A failure is logged and init still proceeds.
            startForeground(NOTIF_ID, buildNotification());
        } catch (Throwable t) {
            DiagLog.w(TAG, "startForeground failed: " + t);
        }

        try {
            init();
            started = true;
        } catch (Throwable t) {
            DiagLog.w(TAG, "service init error: " + t);
            // started stays false here, so onTaskRemoved will not restart a service whose init
            // failed.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Restarts only a fully initialised service. If the instance is still alive, the resulting
        // onStartCommand returns early because started is true.
        if (!started) return;
        // 用户从最近任务划走时立刻再拉起
        try {
            Intent i = new Intent(this, BeatService.class);
            startForegroundService(i);
            DiagLog.d(TAG, "task removed, self-heal restart");
        } catch (Throwable t) {
            DiagLog.w(TAG, "self-heal restart failed: " + t);
        }
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    /**
     * DiagLog is initialised first so that later steps can log. state is created before overlay
     * and renderer because both take it. In motion-only mode, no detector is built and
     * refreshOverlay is not called, so the overlay waits for a vehicleActive or trigger change.
     */
    private void init() {
        DiagLog.init(this);
        prefs = new Prefs(this);
        state = new BeatState();
        state.mode = prefs.mode();
        state.dataMode = prefs.dataMode();

        try {
            PowerManager pm = getSystemService(PowerManager.class);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RGBBeat:render");
            // The partial wake lock is acquired with no timeout and is released in onDestroy.
            wakeLock.acquire();
        } catch (Throwable t) {
            DiagLog.w(TAG, "wakelock acquire failed: " + t);
        }

        overlay = new OverlayWindow(this, state);
        renderer = new LightRenderer(this, state, prefs);
        vib = new VibrationEngine(this);

        refreshMediaInfo();

        // 渲染看门狗
        mainHandler.removeCallbacks(watchdogRun);
        // removeCallbacks comes first so that only one watchdog chain is pending. The first check
        // runs 30 s after init.
        mainHandler.postDelayed(watchdogRun, 30_000);

        if (isFusion()) {

            // 麦克风 + 加速度
            motion = new MotionSense(this, new ServiceListener(this));
            motion.start();
            // onFrame reads state.beat and state.energy right after feed, so the detector gets the
            // shared state object to write into.
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(new ServiceListener(this));
            capture.start(lastSource);
            
            refreshOverlay();
        } else if (isMotion()) {

            // 仅加速度
            motion = new MotionSense(this, new ServiceListener(this));
            motion.start();
        } else {

            // 仅麦克风
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(new ServiceListener(this));
            capture.start(lastSource);
            refreshOverlay();
        }
    }

    public BeatState peekState() { return state; }
    public Prefs peekPrefs() { return prefs; }

    /**
     * Both checks read the preference live rather than state.dataMode. Any value other than fusion
     * or motion takes the microphone-only branch in init and swapDataSource.
     */
    private boolean isFusion() { return "fusion".equals(prefs.dataMode()); }
    private boolean isMotion() { return "motion".equals(prefs.dataMode()); }

    /**
     * 预览高亮：在主线程显示悬浮窗并预览指定高亮。
     */
    public void previewHighlight(int position) {
        // Returns quietly until init has built renderer and overlay. The view work then runs later
        // on the main looper through the posted task.
        if (renderer == null || overlay == null) return;
        mainHandler.post(new PreviewHighlightTask(this, position, (byte) 1));
    }

    /**
     * Shows and attaches the view and previews the position without calling renderer.start or
     * changing overlayWanted.
     */
    private void previewHighlightNow(int position) {
        try {
            LightOverlayView v = overlay.show(renderer);
            renderer.attach(v);
            overlay.setVisible(true);
            renderer.previewHighlight(position);
        } catch (Throwable t) {
            DiagLog.w(TAG, "preview highlight err: " + t);
        }
    }

    /**
     * 更新前台包名，供音乐自动检测的黑名单判断使用。
     */
    public void setForegroundPkg(String pkg) {
        // Ignored before init. The blacklist check in updateMusicActive picks up the new package
        // on the next audio frame.
        if (state != null) state.foregroundPkg = pkg;
    }

    /**
     * 触发信号变化时调用，刷新悬浮窗与晕车状态。
     */
    public void setTriggerActive(boolean active, String pkg) {
        // A call with the same value changes nothing. pkg is only logged.
        if (triggerActive == active) return;
        triggerActive = active;
        DiagLog.d(TAG, "triggerActive -> " + active + " pkg=" + pkg);
        refreshOverlay();
        updateCarsick();
    }

    /**
     * 麦克风帧回调：喂给节拍检测器并更新音乐状态。
     */
    private void onFrame(float energy, float pitchLevel, float pitchHue, long tsMs) {
        // feed runs first so that state.beat reflects this frame. updateMusicActive runs before
        // this frame's hit is recorded, so a beat counts toward the window from the next frame on.
        // Example: beats at 1000 and 1400 first show two hits on the frame after 1400.
        if (detector != null) detector.feed(energy, tsMs);
        state.pitchLevel = pitchLevel;
        state.pitchHue = pitchHue;

        updateMusicActive(tsMs);

        if (state.beat) {
            // 记录节拍时间戳，供音乐自动判定
            musicHitTimes[musicHitIdx % musicHitTimes.length] = tsMs;
            musicHitIdx++;
            DiagLog.d(TAG, "beat hit energy=" + state.energy + " pitch=" + pitchLevel + " intensity=" + prefs.vibrationIntensity());
            if (vib != null) vib.onBeat(state.energy, pitchLevel, prefs.vibrationEnabled(), prefs.vibrationIntensity());
        }
        long pNow = tsMs;
        // lastStateLogMs is shared with onMotion, which measures with elapsedRealtime. In fusion
        // mode, either path's log can delay the other. Media info and lyrics are refreshed on this
        // 2 s tick, so in motion-only mode they are only read at init; the overlay decision is
        // also redone here, so a show that failed is tried again.
        if (pNow - lastStateLogMs >= 2000) {
            lastStateLogMs = pNow;
            refreshMediaInfo();
            refreshOverlay();
            DiagLog.d(TAG, "state rawEnergy=" + String.format("%.3f", energy)
                    + " energy=" + String.format("%.3f", state.energy)
                    + " beat=" + state.beat + " bpm=" + String.format("%.0f", state.bpm)
                    + " pitch=" + String.format("%.2f", pitchLevel)
                    + " hue=" + String.format("%.0f", pitchHue)
                    + " mode=" + state.mode + " music=" + musicActive);
        }
    }

    /**
     * 加速度采样回调：写入运动状态并驱动振动与晕车判断。
     */
    private void onMotion(float mEnergy, float mx, float my, float jitter, boolean vehicleActive) {
        if (state == null) return;
        state.motionEnergy = mEnergy;
        state.motionX = mx;
        state.motionY = my;
        state.motionJitter = jitter;
        state.vehicleActive = vehicleActive;
        // Motion vibration fires only for energy above 0.2; weaker movement just updates state.
        if (vib != null && mEnergy > 0.2f) {
            // 按运动强度驱动振动
            vib.onMotion(mEnergy, prefs.vibrationEnabled(), prefs.vibrationIntensity());
        }
        // The overlay and carsick state are re-evaluated only when vehicleActive flips, not on
        // every sample.
        if (vehicleActive != lastVehicleActive) {
            lastVehicleActive = vehicleActive;
            refreshOverlay();
            updateCarsick();
            DiagLog.d(TAG, "vehicleActive -> " + vehicleActive);
        }
        long pNow = SystemClock.elapsedRealtime();
        if (pNow - lastStateLogMs >= 2000) {
            lastStateLogMs = pNow;
            DiagLog.d(TAG, "motion energy=" + String.format("%.2f", mEnergy)
                    + " x=" + String.format("%.2f", mx) + " y=" + String.format("%.2f", my)
                    + " jitter=" + String.format("%.2f", jitter) + " active=" + vehicleActive);
        }
    }

    private void refreshOverlay() {
        // No-op before init. Example: music mode with auto-detect off makes the music term true,
        // so the overlay turns on at once. Motion mode needs vehicleActive. On a change, pending
        // runnables are cancelled; "on" is posted immediately and "off" after 200 ms, so a brief
        // dip does not blink the overlay.
        if (renderer == null) return;
        boolean music = (isFusion() || "music".equals(state.dataMode)) && (!prefs.musicAutoEnabled() || musicActive);
        boolean motionMode = isFusion() || isMotion();
        boolean movingWanted = motionMode && state.vehicleActive;
        boolean want = triggerActive || music || movingWanted;
        if (want != overlayWanted) {
            overlayWanted = want;
            DiagLog.d(TAG, "overlay want on=" + want
                    + " trigger=" + triggerActive
                    + " music=" + (music)
                    + " motion=" + (movingWanted));
            mainHandler.removeCallbacks(turnOnRun);
            mainHandler.removeCallbacks(turnOffRun);
            if (want) mainHandler.post(turnOnRun);
            else mainHandler.postDelayed(turnOffRun, 200);
        }
    }

    /**
     * 显示悬浮窗并启动渲染。
     */
    private void ensureOverlayOn() {
        try {
            LightOverlayView v = overlay.show(renderer);
            // Resetting overlayWanted makes the next refreshOverlay that computes "want" see a
            // change and post another attempt. The watchdog skips this case because it requires
            // overlayWanted.
            if (v == null) {
                overlayWanted = false;
                DiagLog.w(TAG, "overlay show returned null, will retry later");
                return;
            }
            renderer.attach(v);
            overlay.setVisible(true);
            renderer.start();
            DiagLog.d(TAG, "overlay on: window=true render=" + (renderer != null && renderer.isRunning()));
        } catch (Throwable t) {
            DiagLog.w(TAG, "ensureOverlayOn err: " + t);
        }
    }

    /**
     * 仍不需要时隐藏悬浮窗并停止渲染。
     */
    private void ensureOverlayOff() {
        try {
            // The flag is checked again because a later refreshOverlay may have wanted the overlay
            // back during the 200 ms delay.
            if (!overlayWanted) {
                if (renderer != null) renderer.stop();
                if (overlay != null) overlay.setVisible(false);
            }
        } catch (Throwable t) {
            DiagLog.w(TAG, "ensureOverlayOff err: " + t);
        }
    }

    /**
     * toast提示
     */
    private void musicToastNow() {
        try {
            Toast.makeText(this, "已识别到音乐 · 光效已开启", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
    }

    private void carsickToastNow() {
        try {
            Toast.makeText(this, "已进入乘车环境 · 晕车缓解已开启", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
    }

    private void toastMusic() {
        long pNow = SystemClock.elapsedRealtime();
        // At most one music toast every 60 s of elapsedRealtime. Unlike the carsick toast, it has
        // no preference gate.
        if (pNow - lastMusicToastMs < 60_000) return;
        lastMusicToastMs = pNow;
        mainHandler.post(new ServiceAction(this, (byte) 2));
    }

    private void toastCarsick() {
        long pNow = SystemClock.elapsedRealtime();
        if (pNow - lastCarsickToastMs < 60_000) return;
        lastCarsickToastMs = pNow;
        // A fresh Handler on the main looper has the same effect as posting through mainHandler.
        new Handler(Looper.getMainLooper()).post(new ServiceAction(this, (byte) 3));
    }

    private void updateCarsick() {
        // When carsick relief is disabled, the method returns without touching carsickActive.
        if (prefs == null || !prefs.carsickEnabled()) return;
        // On when the trigger is active, or when the vehicle is moving and the motion trigger is
        // enabled. Only transitions log or toast.
        boolean want = triggerActive || (lastVehicleActive && prefs.motionTriggerEnabled());
        boolean was = carsickActive;
        if (want) {
            if (!was) {
                carsickActive = true;
                DiagLog.d(TAG, "carsick environment entered");
                if (prefs.carsickToast()) toastCarsick();
            }
        } else if (was) {
            carsickActive = false;
            DiagLog.d(TAG, "carsick environment left");
        }
    }

    // 按播放位置更新当前/上一/下一行歌词
    private void updateLyricLine(String lrc, long elapsed) {
        // Parsing runs only when the lyric text changes. refreshMediaInfo clears lastLyricKey on a
        // song change to force a re-parse.
        if (!lrc.equals(lastLyricKey)) {
            lastLyricKey = lrc;
            parsed.clear();
            parsed.addAll(LyricInfoReader.parseLrc(lrc));
        }
        if (parsed.isEmpty()) {
            state.lyricReady = false;
            state.lyricPrev = state.lyricNow = state.lyricNext = null;
            return;
        }
        int idx = LyricInfoReader.findLine(parsed, elapsed);
        String cur = idx >= 0 ? parsed.get(idx).text : null;
        String prev = idx > 0 ? parsed.get(idx - 1).text : null;
        String next = idx >= 0 && idx + 1 < parsed.size() ? parsed.get(idx + 1).text : null;
        // State is written only when one of the three lines changes, so the renderer sees stable
        // references between line changes.
        if (!Objects.equals(state.lyricNow, cur) || !Objects.equals(state.lyricPrev, prev)
                || !Objects.equals(state.lyricNext, next)) {
            state.lyricPrev = prev;
            state.lyricNow = cur;
            state.lyricNext = next;
            state.lyricReady = cur != null;
            if (cur != null) DiagLog.d(TAG, "lyric: " + cur);
        }
    }

    // 音乐自动判定：进入早、退出晚，避免光效闪烁
    private void updateMusicActive(long nowMs) {
        if (state == null || prefs == null) return;
        // With auto-detect off, refreshOverlay treats music as always present, so dropping the
        // flag here needs no overlay refresh.
        if (!prefs.musicAutoEnabled()) {
            if (musicActive) musicActive = false;
            musicSince = 0;
            return;
        }
        String fg = state.foregroundPkg;
        // A blacklisted foreground package forces music off, clears media text and restarts the
        // entry timer.
        if (fg != null && prefs.musicBlacklist().contains(fg)) {
            if (musicActive) {
                musicActive = false;
                state.title = null;
                state.artist = null;
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
                lastMusicMs = 0;
                refreshOverlay();
                DiagLog.d(TAG, "musicActive -> false (blacklist " + fg + ")");
            }
            musicSince = 0;
            return;
        }

        // 统计近 3 秒的节拍命中
        int recent = recentBeatHits(nowMs);
        if (recent >= MUSIC_HIT_MIN) {
            if (musicSince == 0) musicSince = nowMs;
            lastMusicMs = nowMs;
        } else {
            musicSince = 0;
        }
        // Hysteresis. Example for entry: frames keep seeing two hits from 1500, so musicActive
        // turns on at the first frame at or after 2100. Example for exit: the last qualifying
        // frame is at 10000, so it turns off at the first frame after 14000.
        boolean want = musicActive
                ? (nowMs - lastMusicMs) <= MUSIC_HOLD_MS
                : musicSince != 0 && (nowMs - musicSince) >= MUSIC_ENTER_MS;
        if (want != musicActive) {
            musicActive = want;
            if (!want) {
                state.title = null;
                state.artist = null;
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
                lastMusicMs = 0;
            } else {
                // Media info is read as soon as music is detected, instead of waiting for the 2 s
                // tick.
                refreshMediaInfo();
                toastMusic();
            }
            refreshOverlay();
            DiagLog.d(TAG, "musicActive -> " + musicActive);
        }
    }

    /**
     * Every slot is checked. Zero means the slot is empty, and the 3000 ms bound is inclusive.
     * Timestamps use the frame clock passed to onFrame.
     */
    private int recentBeatHits(long nowMs) {
        int n = 0;
        for (long t : musicHitTimes) {
            if (t > 0 && nowMs - t <= MUSIC_HIT_WINDOW_MS) n++;
        }
        return n;
    }

    // 从活跃媒体会话读取歌名、歌手与歌词
    private void refreshMediaInfo() {
        // Any exception, including one from getActiveSessions, is swallowed and leaves the state
        // as it was.
        try {
            MediaSessionManager msm = getSystemService(MediaSessionManager.class);
            if (msm == null) return;
            Iterator<MediaController> it = msm.getActiveSessions(null).iterator();
            LyricInfoReader.LyricInfo info = null;
            String title = null;
            String artist = null;
            MediaController mc = null;
            // The first controller with usable lyric info wins. Otherwise the first one with a
            // title and artist wins. If none matches, title stays null and all media fields are
            // cleared.
            while (it.hasNext()) {
                mc = it.next();
                info = LyricInfoReader.read(mc);
                if (info != null && info.usable()) {
                    // fallbackTitle returns an empty string when nothing is found, and the
                    // empty-title check below then treats it as no media.
                    title = info.songName.isEmpty() ? fallbackTitle(mc) : info.songName;
                    artist = info.artist;
                    break;
                }
                String[] ta = LyricInfoReader.readTitleArtist(mc);
                if (ta != null) {
                    title = ta[0];
                    artist = ta[1];
                    break;
                }
            }
            if (title == null || title.isEmpty()) {
                state.title = null;
                state.artist = null;
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
                return;
            }
            // 换歌时重置歌词计时
            String songKey = title + "|" + (artist != null ? artist : "");
            if (!songKey.equals(lastSongKey)) {
                lastSongKey = songKey;
                lyricStartElapsed = SystemClock.elapsedRealtime();
                lastLyricKey = "";
                parsed.clear();
            }
            if (!title.equals(state.title) || !Objects.equals(artist, state.artist)) {
                state.title = title;
                state.artist = artist;
                DiagLog.d(TAG, "media: " + title + " - " + artist);
            }
            if (info != null && info.lyric != null && !info.lyric.isEmpty()) {
                long pos = mc != null ? LyricInfoReader.readPositionMs(mc) : -1;
                // The session's playback position is preferred. A negative value falls back to the
                // time since this song key first appeared.
                long elapsed = pos < 0 ? SystemClock.elapsedRealtime() - lyricStartElapsed : pos;
                updateLyricLine(info.lyric, elapsed);
                return;
            }
            state.lyricReady = false;
            state.lyricPrev = state.lyricNow = state.lyricNext = null;
        } catch (Throwable ignored) {}
    }

    public void applyPrefs() {

        // 更新渲染器状态
        if (prefs == null || state == null) return;
        // The renderer refresh and the mode copy happen on every call, even when nothing else
        // changed.
        if (renderer != null) renderer.refreshHighlightVisual();

        // 切换光效配置
        state.mode = prefs.mode();

        // 切换数据源
        String wantData = prefs.dataMode();
        if (!wantData.equals(state.dataMode)) {
            state.dataMode = wantData;
            swapDataSource();
            // swapDataSource rebuilds capture with the current audio source, so the source check
            // below is skipped.
            return;
        }

        // 切换音频采集源
        String src = prefs.audioSource();
        // Sensitivity and cooldown are applied only when a detector is rebuilt in init or
        // swapDataSource. Here, only the audio source is compared.
        if (capture != null && !src.equals(lastSource)) {
            lastSource = src;
            // The capture restart with the new source is handed to a new thread rather than
            // running on the caller's thread.
            new Thread(new AudioSourceTask(this, src, (byte) 2)).start(); }
    }

    /**
     * 切换数据源：停掉当前采样管线，按新 dataMode 重建并重新判断悬浮窗。
     */
    private void swapDataSource() {
        // Old pipelines are stopped before new ones start. Recorded hit times are kept, and an
        // existing detector is left in place when switching to motion only.
        musicActive = false;
        if (motion != null) { motion.stop(); motion = null; }
        if (capture != null) { capture.stop(); capture = null; }
        if (isFusion()) {
            lastVehicleActive = false;
            motion = new MotionSense(this, new ServiceListener(this));
            motion.start();
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(new ServiceListener(this));
            capture.start(lastSource);
            refreshOverlay();
            DiagLog.d(TAG, "switched to fusion(音乐+晕车) mode");
        } else if (isMotion()) {
            lastVehicleActive = false;
            motion = new MotionSense(this, new ServiceListener(this));
            motion.start();
            refreshOverlay();
            DiagLog.d(TAG, "switched to motion(晕车) mode");
        } else {
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(new ServiceListener(this));
            capture.start(lastSource);
            refreshOverlay();
            DiagLog.d(TAG, "switched to music(音乐) mode");
        }
    }

    @Override public void onDestroy() {
        // Clearing the instance first makes liveState and isRunningNow report the service as
        // stopped while teardown runs.
        sInstance = null;
        mainHandler.removeCallbacks(watchdogRun);
        mainHandler.removeCallbacks(turnOnRun);
        mainHandler.removeCallbacks(turnOffRun);
        if (wakeLock != null) {
            try { if (wakeLock.isHeld()) wakeLock.release(); } catch (Throwable ignored) {}
            wakeLock = null;
        }
        if (renderer != null) renderer.stop();
        if (motion != null) motion.stop();
        if (capture != null) capture.stop();
        if (overlay != null) overlay.hide();
        if (vib != null) vib.release();
        started = false;
        super.onDestroy();
    }

    private void startCapture(String source) {
        // Restarts the existing capture. capture must be non-null when this is called.
        capture.start(source);
    }

    private Notification buildNotification() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel is created each time a notification is built. Creating a channel with an
        // existing id only updates its name and description.
        NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "RGBBeat 光效服务",
                NotificationManager.IMPORTANCE_LOW);
        ch.setDescription("音乐律动 RGB 光效运行中");
        nm.createNotificationChannel(ch);

        Notification.Builder b = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("RGBBeat")
                .setContentText("音乐律动 RGB 光效运行中")
                .setOngoing(true);
        return b.build();
    }

    public static void start(Context ctx) {
        // startForegroundService obliges the service to call startForeground soon, which
        // onStartCommand does first.
        ctx.startForegroundService(new Intent(ctx, BeatService.class));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, BeatService.class));
    }

    public static BeatState liveState() {
        // Returns null when the service is not running, and also before init has created the
        // state.
        return sInstance != null ? sInstance.state : null;
    }

    /**
     * The static getters and setters take the instance explicitly; the watchdog uses them with
     * BeatService.this.
     */
    public static boolean isStarted(BeatService bs) {
        return bs.started;
    }

    public static void setRenderHealCount(BeatService bs, int v) {
        bs.renderHealCount = v;
    }

    public static OverlayWindow getOverlay(BeatService bs) {
        return bs.overlay;
    }

    public static boolean isOverlayWanted(BeatService bs) {
        return bs.overlayWanted;
    }

    public static LightRenderer getRenderer(BeatService bs) {
        return bs.renderer;
    }

    public static int getRenderHealCount(BeatService bs) {
        return bs.renderHealCount;
    }

    public static Handler getMainHandler(BeatService bs) {
        return bs.mainHandler;
    }

    /**
     * Static entry points for the private callbacks. Sample data for the pipelines arrives through
     * these.
     */
    public static void feedFrame(BeatService bs, float energy, float pitchLevel, float pitchHue, long tsMs) {
        bs.onFrame(energy, pitchLevel, pitchHue, tsMs);
    }

    public static void feedMotion(BeatService bs, float mEnergy, float mx, float my, float jitter, boolean vehicleActive) {
        bs.onMotion(mEnergy, mx, my, jitter, vehicleActive);
    }

    /**
     * These forwarders let code outside the instance run the private overlay, preview, capture and
     * toast methods.
     */
    public static void turnOnOverlay(BeatService bs) {
        bs.ensureOverlayOn();
    }

    public static void turnOffOverlay(BeatService bs) {
        bs.ensureOverlayOff();
    }

    public static void showPreviewHighlight(BeatService bs, int pos) {
        bs.previewHighlightNow(pos);
    }

    public static void startAudioCapture(BeatService bs, String src) {
        bs.startCapture(src);
    }

    public static void showMusicToast(BeatService bs) {
        bs.musicToastNow();
    }

    public static void showCarsickToast(BeatService bs) {
        bs.carsickToastNow();
    }

    private String fallbackTitle(MediaController mc) {
        String[] ta = LyricInfoReader.readTitleArtist(mc);
        return ta != null ? ta[0] : "";
    }
}
