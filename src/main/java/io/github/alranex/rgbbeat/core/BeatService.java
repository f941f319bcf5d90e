/*
 * Runs the lighting as a foreground service that owns one BeatState, shared with an OverlayWindow,
 * a LightRenderer and a VibrationEngine. Depending on the saved data mode, it fills that state
 * from AudioCapture frames (onFrame, through a BeatDetector), from MotionSense readings
 * (onMotion), or from both. onStartCommand promotes the service to the foreground once and then
 * runs init, which builds these objects and starts the sources; applyPrefs and swapDataSource
 * rebuild the sources later. Each callback updates the shared state and calls refreshOverlay,
 * which decides whether the lighting should be on and posts show or hide runnables to the main
 * looper. Music is detected from how dense recent beats are, and media-session titles and timed
 * lyrics are copied into the state on a 2 s tick.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 常驻前台服务：持有并驱动数据源（音频/体感）、渲染器与遮罩窗口。
 */
public class BeatService extends Service {
    private static final String TAG = "RGBBeat/Service";
    private static final String CHANNEL_ID = "rgbbeat";
    /**
     * Passed to startForeground; Android requires a non-zero id for a foreground notification.
     */
    private static final int NOTIF_ID = 1;

    private BeatState state;
    private OverlayWindow overlay;
    private LightRenderer renderer;
    private VibrationEngine vib;
    private BeatDetector detector;
    private AudioCapture capture;
    private MotionSense motion;
    private Prefs prefs;

    /** 持有 WakeLock 保证 CPU/光效线程不被系统冻结 */
    private PowerManager.WakeLock wakeLock;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Audio source last passed to capture.start; applyPrefs compares the preference with it, so
     * capture restarts only when the chosen source really changes.
     */
    private String lastSource = "";
    /**
     * Last vehicleActive value seen by onMotion; only a change in it reruns refreshOverlay and
     * updateCarsick, and updateCarsick reads this copy rather than the state field.
     */
    private boolean lastVehicleActive = false;

    /**
     * Set only after init succeeds; it stops repeated start intents from initialising twice, and
     * it lets onTaskRemoved skip a restart for a service that never came up.
     */
    private boolean started = false;

    // ===== 乘车 / 音乐自动检测 =====
    /** 外部触发状态（由 setTriggerActive 设置） */
    private boolean triggerActive = false;
    /** 是否处于乘车环境 */
    private boolean carsickActive = false;
    private long lastCarsickToastMs = 0;
    /**
     * One 2 s timer that both onMotion and onFrame read and reset, so in fusion mode whichever
     * callback passes the check first uses up the slot for both.
     */
    private long lastStateLogMs = 0;
    // --- 音乐自动检测 ---
    private boolean musicActive = false;
    /**
     * Time of the last frame that counted enough recent beats; an active music mode stays on while
     * now minus this is at most MUSIC_HOLD_MS.
     */
    private long lastMusicMs = 0;
    /** 当前连续检测到节拍的起始时刻（用于要求持续一段时间才进入音乐模式） */
    private long musicSince = 0;
    /** 最近几次节拍命中时间戳，判断节奏是否持续、密集 */
    private final long[] musicHitTimes = new long[16];
    /**
     * Grows with every beat and is taken modulo the array length, so the 16 newest beat times
     * overwrite the oldest.
     */
    private int musicHitIdx = 0;

    // --- 歌词同步 ---
    /** 上次媒体刷新的歌曲键（歌名|歌手），变化时重置播放计时 */
    private String lastSongKey = "";
    /** 本首歌开始播放计时起点（elapsedRealtime），用于近似歌词时间轴 */
    private long lyricStartElapsed = 0;

    /**
     * Last on/off decision of refreshOverlay; a runnable is posted only when a new decision
     * differs from it.
     */
    private boolean overlayWanted = false;
    /**
     * Runs on the main thread. On failure overlayWanted is cleared, so the next refreshOverlay,
     * at the latest on the 2 s frame tick, tries again.
     */
    private final Runnable turnOnRun = () -> {
        try {
            // The window is shown first so that its view can be attached to the renderer before
            // the renderer starts drawing.
            LightOverlayView v = overlay.show(renderer);
            renderer.attach(v);
            overlay.setVisible(true);
            renderer.start();
            DiagLog.d(TAG,
                    "overlay on: window=" + (v != null) + " render="
                            + (renderer != null && renderer.isRunning()));
        } catch (Throwable t) {
            overlayWanted = false;
            DiagLog.w(TAG, "ensureOverlayOn err: " + t);
        }
    };
    private final Runnable turnOffRun = () -> {
        // Refuses to hide if refreshOverlay has wanted the lighting on again during the 200 ms
        // delay.
        if (overlayWanted) return;
        try {
            if (renderer != null) renderer.stop();
            if (overlay != null) overlay.setVisible(false);
        } catch (Throwable t) {
            DiagLog.w(TAG, "ensureOverlayOff err: " + t);
        }
    };

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null whenever no service is
     * alive and callers must check for that.
     */
    private static BeatService sInstance;

    /** 暴露给设置页，便于直接调用 applyPrefs() 实时生效 */
    public static BeatService instance() { return sInstance; }

    /**
     * 设置页：实时预览指定高亮。
     * 在主线程调用 renderer，保证 window 与渲染线程同步。
     */
    public void previewHighlight(final int index) {
        // Does nothing until init has created the renderer and the overlay.
        if (renderer == null || overlay == null) return;
        mainHandler.post(() -> {
            try {
                LightOverlayView v = overlay.show(renderer);
                renderer.attach(v);
                // 预览期间强制可见
                overlay.setVisible(true);
                renderer.previewHighlight(index);
            } catch (Throwable t) {
                DiagLog.w(TAG, "preview highlight err: " + t);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            // 先立刻 promote 成前台服务、再初始化
            try {
                // startForeground runs before init because a service launched with
                // startForegroundService must call it within a short limit, and init may take
                // time; a failure here is only logged and init still runs.
                startForeground(NOTIF_ID, buildNotification());
            } catch (Throwable t) {
                DiagLog.w(TAG, "startForeground failed: " + t);
            }
            try {
                init();
                started = true;
            } catch (Throwable t) {
                DiagLog.w(TAG, "service init error: " + t);
                // On an init failure the service stops itself with started still false, so the
                // next start intent tries init again.
                stopSelf();
            }
        }
        // START_STICKY lets the system recreate the killed service; the new instance runs
        // onStartCommand and initialises from scratch.
        return START_STICKY;
    }

    private void init() {
        DiagLog.init(this);
        prefs = new Prefs(this);
        state = new BeatState();
        // 上次选择的预设与数据模式
        state.mode = prefs.mode();
        state.dataMode = prefs.dataMode();
        // 持有 WakeLock，保证 CPU/渲染线程不被系统冻结
        try {
            // A partial wake lock keeps the CPU running while the screen is off; acquire() without
            // a timeout holds it until onDestroy, and a failure is only logged.
            wakeLock = getSystemService(PowerManager.class)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RGBBeat:render");
            wakeLock.acquire();
        } catch (Throwable t) {
            DiagLog.w(TAG, "wakelock acquire failed: " + t);
        }
        overlay = new OverlayWindow(this, state);
        renderer = new LightRenderer(this, state, prefs);
        vib = new VibrationEngine(this);

        // 初始化媒体信息（歌词）
        refreshMediaInfo();

        // Branches on prefs.dataMode(): "fusion" starts both sources and "motion" starts only
        // MotionSense; any other stored value falls into the music branch.
        if (isFusion()) {
            // 音乐+晕车融合：同时启体感与音频两路信号源
            motion = new MotionSense(this, this::onMotion);
            motion.start();
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(this::onFrame);
            capture.start(lastSource);
            // The music path settles the first overlay decision here, while the motion-only path
            // waits for the first change of vehicleActive in onMotion.
            refreshOverlay();
        } else if (isMotion()) {
            // 晕车模式：只起体感，不采音频不检测节拍
            motion = new MotionSense(this, this::onMotion);
            motion.start();
        } else {
            // 音乐模式：节拍检测 + 音频采集
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(this::onFrame);
            capture.start(lastSource);
            refreshOverlay();
        }
    }

    private boolean isMotion() {
        // Both helpers reread prefs on each call, while refreshOverlay's music test reads
        // state.dataMode, which applyPrefs keeps in step with prefs.
        return "motion".equals(prefs.dataMode());
    }

    private boolean isFusion() {
        return "fusion".equals(prefs.dataMode());
    }

    /** 按"信号是否在工作"决定光效开关 */
    private void refreshOverlay() {
        if (renderer == null) return;
        // Example: in mode "music" with auto detection on, no music yet and no trigger, wantMusic
        // is true, allowedMusic is false and wantCar is false, so the lighting is off until
        // musicActive turns true. With auto detection off, music mode is on at once. In fusion
        // mode an active vehicle turns it on through the car side even without music.
        boolean wantMusic = isFusion()
                || "music".equals(state.dataMode);
        boolean wantCar = isFusion()
                || isMotion();
        boolean allowedMusic = !wantMusic || !prefs.musicAutoEnabled() || musicActive;
        boolean allowedCar = !wantCar || state.vehicleActive;
        // 总开关：任一已授权场景活跃即开
        boolean on = triggerActive || (wantMusic && allowedMusic)
                      || (wantCar && allowedCar);
        // 状态未变化则不重复 post
        if (on == overlayWanted) return;
        overlayWanted = on;
        DiagLog.d(TAG, "overlay want on=" + on
                + " trigger=" + triggerActive + " music=" + (wantMusic && allowedMusic)
                + " motion=" + (wantCar && allowedCar));
        // Both pending runnables are removed before one is posted, so only the latest decision
        // runs; showing is immediate while hiding waits 200 ms.
        mainHandler.removeCallbacks(turnOnRun);
        mainHandler.removeCallbacks(turnOffRun);
        if (on) mainHandler.post(turnOnRun);
        else {
            // 关闭略作延迟
            mainHandler.postDelayed(turnOffRun, 200);
        }
    }

    /**
     * 外部触发：开启/关闭光效触发状态。
     */
    public void setTriggerActive(boolean active, String pkg) {
        // A call with an unchanged value is ignored, so the package is logged only on an edge.
        if (triggerActive == active) return;
        triggerActive = active;
        DiagLog.d(TAG, "triggerActive -> " + active + " pkg=" + pkg);
        refreshOverlay();
        updateCarsick();
    }

    /**
     * 乘车环境检测：外部触发或（车辆活跃且开启体感触发）即视为进入乘车环境。
     * 未开启该开关则不处理。
     */
    private void updateCarsick() {
        // While the carsick preference is off, carsickActive keeps whatever value it last had.
        if (prefs == null || !prefs.carsickEnabled()) return;
        // The environment counts as entered while the trigger is on, or while the vehicle is
        // active and the motion-trigger preference is enabled; carsickActive tracks edges so the
        // toast is offered once per entry.
        boolean fatigued = triggerActive || (lastVehicleActive && prefs.motionTriggerEnabled());
        if ((fatigued) && !carsickActive) {
            carsickActive = true;
            DiagLog.d(TAG, "carsick environment entered");
            if (prefs.carsickToast()) toastCarsick();
        } else if (!fatigued && carsickActive) {
            carsickActive = false;
            DiagLog.d(TAG, "carsick environment left");
        }
    }

    /** 进入乘车环境提示（60 秒内不重弹） */
    private void toastCarsick() {
        long now = SystemClock.elapsedRealtime();
        // The check and the stamp happen before posting, so at most one toast shows per 60 000 ms
        // of elapsedRealtime.
        if (now - lastCarsickToastMs < 60_000) return;
        lastCarsickToastMs = now;
        // Posted to the main looper because a Toast must be shown from a thread with a Looper.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            try {
                Toast.makeText(this, "已进入乘车环境 · 晕车缓解已开启",
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {}
        });
    }

    /** 体感帧回调：写入 BeatState 供 LightRenderer 读取 */
    private void onMotion(float energy, float x, float y, float jitter, boolean active) {
        // Readings that arrive before init has created the state are dropped.
        if (state == null) return;
        state.motionEnergy = energy;
        state.motionX = x;
        state.motionY = y;
        state.motionJitter = jitter;
        state.vehicleActive = active;
        // 体感振动
        if (vib != null && energy > 0.2f) {
            vib.onMotion(energy, prefs.vibrationEnabled(), prefs.vibrationIntensity());
        }
        // The overlay and carsick logic rerun only when the active flag flips, not on every
        // reading.
        if (active != lastVehicleActive) {
            lastVehicleActive = active;
            refreshOverlay();
            updateCarsick();
            DiagLog.d(TAG, "vehicleActive -> " + active);
        }
        // 每 2 秒打印一行体感状态
        long nowMs = SystemClock.elapsedRealtime();
        if (nowMs - lastStateLogMs >= 2000) {
            lastStateLogMs = nowMs;
            DiagLog.d(TAG, "motion energy=" + String.format("%.2f", energy)
                    + " x=" + String.format("%.2f", x) + " y=" + String.format("%.2f", y)
                    + " jitter=" + String.format("%.2f", jitter)
                    + " active=" + active);
        }
    }

    /** 每帧由 AudioCapture 回调：更新节拍，并在节拍瞬间触发振动 + 刷新媒体歌词 */
    private void onFrame(float energy, float pitch, float pitchHue, long nowMs) {
        // The detector is fed first, so the checks below read the state after this frame has been
        // processed.
        if (detector != null) detector.feed(energy, nowMs);
        // 写入音高/基调供 LightRenderer 调色
        state.pitchLevel = pitch;
        state.pitchHue = pitchHue;
        // 根据节拍密度判断是否处于音乐场景
        updateMusicActive(nowMs);
        if (state.beat) {
            // Example: the 17th beat (musicHitIdx 16) goes into slot 0 and replaces the first
            // recorded time.
            musicHitTimes[musicHitIdx % musicHitTimes.length] = nowMs;
            musicHitIdx++;
            DiagLog.d(TAG, "beat hit energy=" + state.energy
                    + " pitch=" + pitch + " intensity=" + prefs.vibrationIntensity());
            // 节拍瞬间触发振动
            if (vib != null) vib.onBeat(state.energy, pitch, prefs.vibrationEnabled(), prefs.vibrationIntensity());
        }
        // 每 2 秒打印能量帧，刷新媒体会话歌词，并重判悬浮窗开关
        if (nowMs - lastStateLogMs >= 2000) {
            lastStateLogMs = nowMs;
            // This tick rechecks media info and the overlay decision even when no music transition
            // happened.
            refreshMediaInfo();
            refreshOverlay();
            DiagLog.d(TAG, "state rawEnergy=" + String.format("%.3f", energy)
                    + " energy=" + String.format("%.3f", state.energy)
                    + " beat=" + state.beat
                    + " bpm=" + String.format("%.0f", state.bpm)
                    + " pitch=" + String.format("%.2f", pitch)
                    + " hue=" + String.format("%.0f", pitchHue)
                    + " mode=" + state.mode
                    + " music=" + musicActive);
        }
    }

    /**
     * 尝试从当前活跃媒体会话中读取歌曲名/歌词，写入 BeatState。
     * 取第一个可读取标题的会话；无则清空。
     */
    private void refreshMediaInfo() {
        try {
            // Any exception, for instance when access to media sessions is not granted, ends in
            // the catch below and leaves the state as it was.
            MediaSessionManager msm = getSystemService(MediaSessionManager.class);
            if (msm == null) return;
            String title = null, artist = null;
            LyricInfoReader.LyricInfo li = null;
            MediaController chosen = null;
            // Sessions are tried in the order the system returns them; the first one that gives
            // usable lyric info or a title/artist pair is chosen.
            List<MediaController> sessions = msm.getActiveSessions(null);
            for (MediaController c : sessions) {
                // 优先取带歌词信息的会话
                li = LyricInfoReader.read(c);
                if (li != null && li.usable()) {
                    chosen = c;
                    // An empty song name in usable lyric info falls back to the session's metadata
                    // title.
                    title = li.songName.isEmpty() ? fallbackTitle(c) : li.songName;
                    artist = li.artist;
                    break;
                }
                // 回退到普通 METADATA 标题/歌手
                String[] ta = LyricInfoReader.readTitleArtist(c);
                if (ta != null) {
                    chosen = c;
                    title = ta[0];
                    artist = ta[1];
                    break;
                }
            }
            // No readable session, or an empty title, clears every song and lyric field.
            if (title == null || title.isEmpty()) {
                state.title = null;
                state.artist = null;
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
                return;
            }
            // 歌名/歌手变化 → 重置歌词计时，从本首第一句重新起步
            String key = title + "|" + (artist != null ? artist : "");
            if (!key.equals(lastSongKey)) {
                lastSongKey = key;
                lyricStartElapsed = SystemClock.elapsedRealtime();
                // Clearing these makes updateLyricLine parse again, even if the new song carries
                // the same lyric text.
                lastLyricKey = "";
                parsedLines.clear();
            }
            // 仅在变化时写 state，避免无意义重绘
            if (!title.equals(state.title) || !Objects.equals(artist, state.artist)) {
                state.title = title;
                state.artist = artist;
                DiagLog.d(TAG, "media: " + title + " - " + artist);
            }
            // 更新歌词（当前句 + 前/后句）
            if (li != null && li.lyric != null && !li.lyric.isEmpty()) {
                // Uses the session's playback position when readPositionMs gives a non-negative
                // value; otherwise it uses the time since this song key first appeared.
                long posMs = chosen != null ? LyricInfoReader.readPositionMs(chosen) : -1;
                if (posMs < 0) posMs = SystemClock.elapsedRealtime() - lyricStartElapsed; // 回退近似计时
                updateLyricLine(li.lyric, posMs);
            } else {
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
            }
        } catch (Throwable ignored) { /* 无媒体权限或无会话时忽略 */ }
    }

    /** 取会话 METADATA 标题作为歌名 */
    private String fallbackTitle(MediaController c) {
        // An empty result makes refreshMediaInfo treat the session as having no title and clear
        // the song fields.
        String[] ta = LyricInfoReader.readTitleArtist(c);
        return ta != null ? ta[0] : "";
    }

    /** 上一次解析过的歌词文本，避免重复解析 */
    private String lastLyricKey = "";
    /** 当前歌曲解析出的逐行歌词（同步用） */
    private final ArrayList<LyricInfoReader.LyricLine> parsedLines =
            new ArrayList<>();
    /**
     * 歌词同步：按播放位置找到当前句，输出 当前/前一句/下一句。
     * 解析不出逐行歌词时（parsedLines 为空），降级为无歌词。
     */
    private void updateLyricLine(String lrcText, long posMs) {
        // 文本变化才重新解析逐行歌词
        if (!lrcText.equals(lastLyricKey)) {
            // The text is parsed again only when it differs from the last parsed text, so the 2 s
            // refresh reuses parsedLines.
            lastLyricKey = lrcText;
            parsedLines.clear();
            parsedLines.addAll(LyricInfoReader.parseLrc(lrcText));
        }
        if (parsedLines.isEmpty()) {
            // 无时间轴：前中后全空
            state.lyricReady = false;
            state.lyricPrev = state.lyricNow = state.lyricNext = null;
            return;
        }
        int idx = LyricInfoReader.findLine(parsedLines, posMs);
        String now = idx >= 0 ? parsedLines.get(idx).text : null;
        String prev = idx > 0 ? parsedLines.get(idx - 1).text : null;
        String next = idx >= 0 && idx + 1 < parsedLines.size()
                ? parsedLines.get(idx + 1).text : null;
        // 仅当当前/前/后句任一变化才写 state
        if (!Objects.equals(state.lyricNow, now)
                || !Objects.equals(state.lyricPrev, prev)
                || !Objects.equals(state.lyricNext, next)) {
            state.lyricPrev = prev;
            state.lyricNow = now;
            state.lyricNext = next;
            // lyricReady follows the current line and is rewritten only together with the three
            // lines.
            state.lyricReady = now != null;
            if (now != null) DiagLog.d(TAG, "lyric: " + now);
        }
    }

    /**
     * 音乐自动检测：
     * 1. 最近 3 秒内节拍命中 ≥ 2 次才算正在放音乐；
     * 2. 持续 600ms 以上才进入音乐模式；
     * 3. 音乐模式内，最后一次命中后 4 秒无新节拍自动退出。
     * 进入音乐模式时尝试读取歌曲名/歌词。
     */
    private void updateMusicActive(long nowMs) {
        if (state == null || prefs == null) return;
        // 未打开音乐自动检测开关：不自动检测音乐
        if (!prefs.musicAutoEnabled()) {
            // With auto detection off, musicActive is simply cleared, without touching the song
            // fields or the overlay; refreshOverlay then allows music regardless.
            if (musicActive) {
                musicActive = false;
            }
            musicSince = 0;
            return;
        }
        // 黑名单应用在前台：退出音乐模式并清空歌曲信息
        String fg = state.foregroundPkg;
        // Each frame checks the foreground package against the blacklist, and an active music mode
        // is left at once, without the 4 s hold.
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
        int recent = recentBeatHits(nowMs);
        boolean hot = recent >= MUSIC_HIT_MIN;   // 最近 3 秒内节拍命中足够多，认为正在放音乐
        if (hot) {
            if (musicSince == 0) musicSince = nowMs;
            lastMusicMs = nowMs;
        } else {
            // A single cold frame resets the entry timer, so entering needs MUSIC_ENTER_MS of
            // unbroken hot frames.
            musicSince = 0;
        }
        // 非音乐模式：必须持续一段时间才进入音乐模式；已在音乐模式：须最近 4 秒内仍有命中才不下线
        boolean wantMusic;
        if (!musicActive) {
            // Example: beats at 1000 and 1500 ms make the first hot frame come after 1500, say at
            // 1520, which sets musicSince; music starts on the first hot frame at or after 2120.
            // If no more beats arrive, the frames stay hot only while both hits lie within 3000
            // ms, that is until 4000.
            wantMusic = musicSince != 0 && (nowMs - musicSince) >= MUSIC_ENTER_MS;
        } else {
            // Once music mode is on, leaving it needs more than 4000 ms since the last hot frame:
            // with the last hot frame at 10 000 ms, music stays on through 14 000 and drops on the
            // next frame.
            wantMusic = (nowMs - lastMusicMs) <= MUSIC_HOLD_MS;
        }
        if (wantMusic != musicActive) {
            musicActive = wantMusic;
            if (!wantMusic) {
                state.title = null;
                state.artist = null;
                state.lyricReady = false;
                state.lyricPrev = state.lyricNow = state.lyricNext = null;
                lastMusicMs = 0;
            } else {
                // 进入音乐：读取歌曲名/歌词
                refreshMediaInfo();
                toastMusic();
            }
            // 音乐自动出现/消失需要更新总开关
            refreshOverlay();
            DiagLog.d(TAG, "musicActive -> " + musicActive);
        }
    }

    /** 记录当前前台应用包名 */
    public void setForegroundPkg(String pkg) {
        if (state != null) state.foregroundPkg = pkg;
    }

    /** 最近 3 秒内有效节拍命中数 */
    private int recentBeatHits(long nowMs) {
        int n = 0;
        for (long t : musicHitTimes) {
            // Slots still at zero from the array's initial value are skipped, and the test is
            // inclusive, so a hit exactly 3000 ms old still counts.
            if (t > 0 && nowMs - t <= MUSIC_HIT_WINDOW_MS) n++;
        }
        return n;
    }

    /** 音乐进入光效的 toast（60 秒内不重弹） */
    private long lastMusicToastMs = 0;

    private void toastMusic() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastMusicToastMs < 60_000) return;
        lastMusicToastMs = now;
        mainHandler.post(() -> {
            try {
                Toast.makeText(this, "已识别到音乐 · 光效已开启",
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {}
        });
    }

    // ===== 音乐检测常量 =====
    private static final int MUSIC_HIT_WINDOW_MS = 3000;
    /**
     * A frame is hot when at least this many stored hits lie within MUSIC_HIT_WINDOW_MS.
     */
    private static final int MUSIC_HIT_MIN = 2;
    private static final long MUSIC_ENTER_MS = 600;
    private static final long MUSIC_HOLD_MS = 4000;

    /** 任务被移除后自恢复：已启动过则立刻重拉服务 */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only a service that finished init restarts itself.
        if (!started) return;
        try {
            startForegroundService(new Intent(this, BeatService.class));
            DiagLog.d(TAG, "task removed, self-heal restart");
        } catch (Throwable t) {
            DiagLog.w(TAG, "self-heal restart failed: " + t);
        }
    }

    /** 设置页改预设/数据源后调用：数据源模式切换需重建信号源 */
    public void applyPrefs() {
        if (prefs == null || state == null) return;
        // The highlight visual is refreshed on every call, before any check for a data-mode
        // change.
        if (renderer != null) renderer.refreshHighlightVisual();
        state.mode = prefs.mode();
        String wantMode = prefs.dataMode();
        // A data-mode change rebuilds the sources and returns; swapDataSource reads the audio
        // source from prefs itself.
        if (!wantMode.equals(state.dataMode)) {
            // 数据源模式切换：重建信号源
            state.dataMode = wantMode;
            swapDataSource();
            return;
        }
        String want = prefs.audioSource();
        if (capture != null && !want.equals(lastSource)) {
            lastSource = want;
            // The capture restart with the new source runs on its own thread, so applyPrefs
            // returns without waiting for it.
            new Thread(() -> capture.start(want)).start();
        }
    }

    /** 停掉当前信号源，按新数据模式重建 */
    private void swapDataSource() {
        // Each new mode starts without music; every branch below ends with refreshOverlay to redo
        // the on/off decision.
        musicActive = false;
        // 停旧的
        if (motion != null) { motion.stop(); motion = null; }
        if (capture != null) { capture.stop(); capture = null; }
        // 起新的
        if (isFusion()) {
            // 音乐+晕车融合：节拍检测与体感同时启
            lastVehicleActive = false;
            motion = new MotionSense(this, this::onMotion);
            motion.start();
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(this::onFrame);
            capture.start(lastSource);
            refreshOverlay();
            DiagLog.d(TAG, "switched to fusion(音乐+晕车) mode");
        } else if (isMotion()) {
            // 晕车模式：只起体感，关音频采集/节拍
            lastVehicleActive = false;
            motion = new MotionSense(this, this::onMotion);
            motion.start();
            refreshOverlay();
            DiagLog.d(TAG, "switched to motion(晕车) mode");
        } else {
            // 音乐模式：节拍检测 + 音频采集
            detector = new BeatDetector(state, prefs.sensitivity(), prefs.cooldownMs());
            lastSource = prefs.audioSource();
            capture = new AudioCapture(this::onFrame);
            capture.start(lastSource);
            refreshOverlay();
            DiagLog.d(TAG, "switched to music(音乐) mode");
        }
    }

    private Notification buildNotification() {
        // Calling createNotificationChannel with an id that already exists does not add a second
        // channel, so building the notification again is fine.
        NotificationManager nm = getSystemService(NotificationManager.class);
        NotificationChannel ch = new NotificationChannel(
                CHANNEL_ID, "RGBBeat 光效服务",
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

    /**
     * Binding is not supported; the service runs only through start intents.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        sInstance = null;
        // A show or hide still pending would run after teardown.
        mainHandler.removeCallbacks(turnOnRun);
        mainHandler.removeCallbacks(turnOffRun);
        // 释放 WakeLock，避免泄漏
        if (wakeLock != null) {
            // The lock is released only if it is held, because acquire may have failed in init.
            try { if (wakeLock.isHeld()) wakeLock.release(); } catch (Throwable ignored) {}
            wakeLock = null;
        }
        // Rendering and the sources stop before the overlay window is hidden and the vibrator is
        // released.
        if (renderer != null) renderer.stop();
        if (motion != null) motion.stop();
        if (capture != null) capture.stop();
        if (overlay != null) overlay.hide();
        if (vib != null) vib.release();
        started = false;
        super.onDestroy();
    }

    public static void start(Context c) {
        // startForegroundService obliges the service to call startForeground soon, which
        // onStartCommand does before anything else.
        c.startForegroundService(new Intent(c, BeatService.class));
    }

    public static void stop(Context c) {
        c.stopService(new Intent(c, BeatService.class));
    }
}
