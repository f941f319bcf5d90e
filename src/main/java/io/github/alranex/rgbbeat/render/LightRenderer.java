/*
 * Paints music-reactive and shake-reactive lighting on a Canvas: glowing side bands, a perimeter
 * marquee, keyboard-edge bands, 3D side streams of dots, fireworks and an optional particle cloud.
 * A background thread only advances the shared BeatState clock (hue drift and marqueeT phase) and
 * posts invalidates to the attached View; all painting happens in draw, on whichever thread calls
 * it. Each draw reads BeatState and Prefs, then lays down particles, fireworks, a cooldown-gated
 * highlight trigger and one mode-specific light effect in that order. Decaying pulse values,
 * firework slots, the song key and the particle engine persist between draw calls, so draw is
 * expected to be called once per frame.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.engine.BeatState;
import io.github.alranex.rgbbeat.engine.ColorEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 灯带渲染器（呼吸灯）。每帧视模式绘制：
 * - edge / keyboard：四周/键盘上缘渐变发光带，能量决定亮度，节拍再额外提亮
 * - marquee：沿四边流动的光点
 * - motion / fusion：由手机摇动数据驱动的侧边光带
 *
 * render 线程推进时钟，并对 attach 的 View postInvalidate 上屏。
 */
public final class LightRenderer {
    /**
     * Sleep between clock ticks; the real period is this plus the tick's own work, so about 45
     * ticks per second at most.
     */
    private static final long FRAME_MS = 22; // ~45fps
    private static final String TAG = "RGBBeat/Light";

    private final BeatState state;
    private final Prefs prefs;
    private final HighlightEffectsRenderer highlightRenderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random rand = new Random();
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by all instances and built once, lazily, by the synchronized glowSprite().
     */
    private static Bitmap glowSprite;
    private static final int GLOW_SIZE = 96;
    private final Rect glowSrc = new Rect(0, 0, GLOW_SIZE, GLOW_SIZE);
    private final RectF glowDst = new RectF();
    /**
     * Tint filters cached by 6-degree hue bucket, so at most 60 entries ever exist.
     */
    private final HashMap<Integer, PorterDuffColorFilter> glowFilters = new HashMap<>();
    /**
     * Hue offsets, in degrees, for the four keyboard-mode bands: above keyboard, bottom, left,
     * right.
     */
    private static final int[] EDGE_OFFSET = {0, 90, 180, 270};

    private View view;
    /**
     * Written by start/stop on the caller's thread and read by the render loop, hence volatile.
     */
    private volatile boolean running;
    private Thread thread;
    /**
     * Zero marks the first tick after start, which only records the time and advances nothing.
     */
    private long lastFrame = 0;
    /**
     * Beat pulse: set to 1 on a beat frame and multiplied by 0.82 on every other frame, so 10
     * beatless frames leave about 0.14.
     */
    private float shake = 0;

    private float emphasis = 0;               // 顶点共鸣强度，跨越顶点后指数衰减
    // ===== 侧边 3D 光点流 =====
    private static final int S3 = 48;
    /**
     * Per-dot random parameters for the side stream, fixed at construction: phase along the edge,
     * depth phase, depth offset.
     */
    private final float[] s3Phase = new float[S3], s3Zph = new float[S3], s3Zr = new float[S3];
    /**
     * Base size, hue offset added to the band hue, and jitter factor in [0,1) for each side-stream
     * dot.
     */
    private final float[] s3Size = new float[S3], s3Hue = new float[S3], s3Jit = new float[S3];
    // ===== 3D 粒子引擎 =====
    private boolean engineInitDone = false;
    private boolean engineHigh = false;
    private Particle3DEngine engine;
    /**
     * Starts empty while a real key always contains "|", so the first update always counts as a
     * song change and moves to shape stage 1.
     */
    private String lastSongKey = "";
    private long lastEngineMs = 0;
    private boolean lastHi = false;
    private int shapeStage = 0;
    private int colorStage = 0;
    private float songHue = 310f;
    // 拍点触发：上次触发时间戳（限冷却）
    private long lastHighlightTrigger = -12000L;
    // 拍点触发：上次已处理的拍点序号
    private long lastHighlightBeatSeq = 0;

    // ===== 烟花（不放歌词）=====
    private static final int FW_MAX = 6, FW_PARTICLES = 60, RISE_MS = 400, BURST_MS = 2000;
    private final long[] fwStart = new long[FW_MAX]; // 0 = 空闲
    private final float[] fwCx = new float[FW_MAX], fwCy = new float[FW_MAX];
    private final float[] fwSpeed = new float[FW_MAX];
    private final float[] fwHue = new float[FW_MAX];
    private final String[] fwText = new String[FW_MAX]; // 这次炸散要露出的文字
    private final float[][] fwPx = new float[FW_MAX][FW_PARTICLES], fwPy = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwVx = new float[FW_MAX][FW_PARTICLES], fwVy = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwPhue = new float[FW_MAX][FW_PARTICLES], fwPsize = new float[FW_MAX][FW_PARTICLES];
    /**
     * Zero means the timer fires on the first draw.
     */
    private long nextFwAt = 0;
    private long lastFwBeatMs = 0;
    /**
     * Next slot to fill, round-robin; when all six are busy the oldest start is overwritten.
     */
    private int fwSlot = 0;

    /**
     * Builds the highlight renderer and seeds the 48 side-stream dots; no thread starts until
     * start().
     */
    public LightRenderer(Context context, BeatState state, Prefs prefs) {
        this.state = state;
        this.prefs = prefs;
        this.highlightRenderer = new HighlightEffectsRenderer(context, prefs);
        for (int i = 0; i < S3; i++) {
            // Depth phase is spread over one full turn, 0 to about 2π.
            s3Phase[i] = rand.nextFloat(); s3Zph[i] = rand.nextFloat() * 6.283f;
            // Depth offset lies in [-0.25, 0.25); base size in [2.5, 6.5).
            s3Zr[i] = (rand.nextFloat() - 0.5f) * 0.5f; s3Size[i] = 2.5f + rand.nextFloat() * 4f;
            s3Hue[i] = rand.nextFloat() * 360f; s3Jit[i] = rand.nextFloat();
        }
    }

    public void start() {
        // Calling start again while running does nothing, so at most one loop thread exists per
        // renderer.
        if (running) return;
        running = true;
        // Resetting the timestamp stops the first tick after a restart from adding the whole
        // paused time to hue and marqueeT.
        lastFrame = 0;
        thread = new Thread(this::loop, "rgbbeat-render");
        thread.start();
    }

    public void stop() {
        // Clear the flag first so the loop exits on its next check; the interrupt below cuts a
        // sleep short.
        running = false;
        highlightRenderer.stop();
        if (thread != null) {
            thread.interrupt();
            // Waits at most 300 ms for the loop thread, then drops the reference either way.
            try { thread.join(300); } catch (InterruptedException ignored) {}
            thread = null;
        }
    }
    public boolean isRunning() { return running; }
    public void releaseHighlight() { highlightRenderer.release(); }
    public void previewHighlight(int type) { highlightRenderer.preview(type); }
    public void refreshHighlightVisual() { highlightRenderer.refreshVisual(); }

    /** 绑定 View；渲染线程每帧对它 postInvalidate */
    public void attach(View v) { this.view = v; }

    /**
     * Hands the container to the highlight renderer and refreshes its visual at once, so the
     * current settings show without waiting for a trigger.
     */
    public void attachHighlightView(ViewGroup v) {
        highlightRenderer.attach(v);
        highlightRenderer.refreshVisual();
    }

    /** 画到指定画布上 */
    public void draw(Canvas canvas, int w, int h) {
        // A zero-sized or unlaid-out view is skipped; the band and perimeter math below assumes
        // positive sizes.
        if (w <= 0 || h <= 0) return;
        float energy = state.energy;
        boolean beat = state.beat;
        float baseHue = state.hue;
        float bright = prefs.brightness();
        float cHue = prefs.lightColorHue();
        // A negative or NaN preference means no fixed colour; the hue then follows the per-song
        // palette when particles are on, else the drifting state hue.
        if (!(cHue >= 0)) cHue = prefs.particleEnabled() ? songHue : baseHue;

        // 1) 粒子负责常驻氛围；烟花按拍点/定时补足运动密度
        if (prefs.particleEnabled()) {
            drawParticleAmbience(canvas, w, h, cHue, energy, beat, bright);
        }
        // Fireworks run in every data and light mode, even when the particle cloud is off.
        drawFireworks(canvas, w, h, cHue, bright); // 升空 + 粒子绽放

        // 2) 拍点触发高光特效（带冷却）
        if (prefs.highlightEnabled()) {
            long seq = state.beatSeq;
            // Acts once per new beat sequence number, not on every frame that beat stays set;
            // beats that fall inside the cooldown are still consumed.
            if (seq != lastHighlightBeatSeq) {
                lastHighlightBeatSeq = seq;
                long now = SystemClock.elapsedRealtime();
                // Triggers only if no highlight is playing and more than 12 000 ms have passed
                // since the last trigger.
                if (!highlightRenderer.isPlaying() && (now - lastHighlightTrigger) > 12000) {
                    lastHighlightTrigger = now;
                    highlightRenderer.triggerHighlight();
                }
            }
        }

        // 3) 运动 / 融合数据模式
        if ("motion".equals(state.dataMode)) { drawMotion(canvas, w, h, cHue, bright); return; }
        // Motion and fusion return here, so shake and emphasis below are updated only for the
        // edge, keyboard and marquee paths.
        if ("fusion".equals(state.dataMode)) { drawFusion(canvas, w, h, cHue, bright); return; }

        // 4) 顶点共鸣：拍点脉动 + 高音且节拍时冲到最大，之后指数回落
        if (beat) shake = 1f;
        else shake *= 0.82f;
        // High pitch (above 0.55) counts as a peak only with a beat or energy above 0.25.
        boolean hi = state.pitchLevel > 0.55f && (state.beat || state.energy > 0.25f);
        // A peak sets emphasis to 1; without one it decays by 0.82 per frame, the same rate as
        // shake.
        emphasis = hi ? 1f : emphasis * 0.82f;

        String mode = state.mode;
        // Mode "keyboard" draws keyboard bands only when a keyboard of positive height is showing,
        // and nothing otherwise; "edge" always draws edge bands; any other non-marquee mode draws
        // edge bands while the keyboard is hidden and keyboard bands while it shows.
        if ("marquee".equals(mode)) {
            drawMarquee(canvas, w, h, cHue, energy, beat, bright);
        } else if (!"keyboard".equals(mode) && ("edge".equals(mode) || !state.keyboardVisible)) {
            drawEdge(canvas, w, h, cHue, energy, beat, bright);
        } else if (state.keyboardVisible && state.keyboardHeightPx > 0) {
            drawKeyboard(canvas, w, h, h - state.keyboardHeightPx, cHue, energy, bright);
        }
    }

    // ===== 3D 粒子 =====

    private void updateParticleEngine() {
        // Until ensureParticleEngine has built an engine, no song tracking or shape cycling
        // happens.
        if (engine == null) return;
        // 歌曲 id = 艺术家+歌名，换歌 → 换形状 + 换专属色
        String key = (state.artist != null ? state.artist : "") + "|" +
                (state.title != null ? state.title : "");
        // A null artist and null title give "|", so a missing track is tracked like any other key.
        if (!key.equals(lastSongKey)) {
            lastSongKey = key;
            // 粒子形状按歌曲轮播：爱心→五角星→音符→菱形→歌名→玫瑰
            shapeStage = (shapeStage + 1) % 6;
            // First song gets index 1, hue 0; the palette wraps after eight songs.
            colorStage = (colorStage + 1) % SONG_PALETTE.length;
            songHue = SONG_PALETTE[colorStage];
            float[][] target;
            switch (shapeStage) {
                case 1: target = Particle3DEngine.heartCloud(engine.shapeCount(), 1f); break;
                case 2: target = Particle3DEngine.starCloud(engine.shapeCount(), 1f); break;
                case 3: target = Particle3DEngine.noteCloud(engine.shapeCount(), 1f); break;
                case 4: target = Particle3DEngine.diamondCloud(engine.shapeCount(), 1f); break;
                case 5:
                    // The key always holds the "|" separator, so this needs at least two
                    // characters of artist plus title; for example artist "A" with empty title
                    // gives "A|", length 2, and falls back to the star.
                    if (key.length() > 2) {
                        // A null or empty artist gives way to the title.
                        String t = state.artist != null && !state.artist.isEmpty() ? state.artist : state.title;
                        target = textCloud(t, engine.shapeCount());
                    } else target = Particle3DEngine.starCloud(engine.shapeCount(), 1f);
                    break;
                default: target = Particle3DEngine.roseCloud(engine.shapeCount(), 1f); break;
            }
            // The morph target goes to the engine only on a song change; between changes only rain
            // and explosions are added.
            engine.morphTo(target);
        }
        // Rain is added on every frame where beat is set, scaled by the current energy.
        if (state.beat) engine.rain(state.energy);
        boolean hi2 = state.pitchLevel > 0.55f && (state.beat || state.energy > 0.25f);
        // Explodes only on the rising edge of the peak condition, not on every peak frame.
        if (hi2 && !lastHi) engine.explode();
        lastHi = hi2;
    }

    /**
     * Song hues in degrees, stepped one entry per song change.
     */
    private static final float[] SONG_PALETTE = {310, 0, 45, 120, 190, 250, 280, 20};

    /** 渲染线程：推进时钟并请求重绘，不做渲染 */
    private void loop() {
        // A failure to raise priority is ignored; the loop runs at default priority instead.
        try { Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY); }
        catch (Throwable ignored) {}
        while (running) {
            try {
                long now = SystemClock.elapsedRealtime();
                if (lastFrame > 0) {
                    // Real elapsed seconds, so drift speed holds even when ticks run late.
                    float dt = (now - lastFrame) / 1000f;
                    float spd = prefs.speed();
                    // 色相漂移：速度由设置决定
                    state.hue = (state.hue + (0.6f * spd) * dt) % 360f;
                    // 灯带光点：低能也缓慢流动（只是慢），高能快速（最快 3 倍）
                    state.marqueeT = (state.marqueeT
                            + (1f + state.energy * 2f) * (0.03f * spd) * dt) % 1f;
                }
                lastFrame = now;
                // Only requests a redraw; the View's own drawing happens later on the UI thread.
                if (view != null) view.postInvalidate();
            } catch (Throwable t) { DiagLog.w(TAG, "render loop error: " + t); }
            // An interrupt from stop ends the loop here without waiting for the running flag.
            try { Thread.sleep(FRAME_MS); } catch (InterruptedException e) { break; }
        }
    }

    private static float clamp01f(float v) { return v < 0f ? 0f : Math.min(v, 1f); }

    // ===== 灯带底层：跳动灯带 + 3D 拖尾灯 =====

    /** 跳动灯带：能量→亮度，节拍→提亮，色相缓漂 */
    private void drawEdge(Canvas c, int w, int h, float hue, float energy, boolean beat, float bright) {
        // Band thickness is 7% of the shorter side, e.g. 75.6 px on a 1080-wide screen.
        float band = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        // Without shake or emphasis this ranges from 0.16 to 0.74: energy adds up to 0.30, a beat
        // 0.18, and a 1.5 rad/s sine up to 0.10.
        float base = 0.16f + energy * 0.30f + (beat ? 0.18f : 0f)
                + ((float) Math.sin(t * 1.5f) * 0.5f + 0.5f) * 0.1f;             // 轻微呼吸
        float pl = state.pitchLevel;
        // A full shake adds 0.024 at zero pitch and 0.078 at full pitch.
        float basePlus = base + (pl * 0.45f + 0.2f) * shake * 0.12f;      // 基础呼吸 + 摇幅
        // Emphasis adds up to 0.30; the sum is capped at 0.92 so the bands never reach full
        // opacity.
        float lifted = Math.min(basePlus + 0.30f * emphasis, 0.92f);

        // 顶点共鸣时色相向音高色相靠拢
        float outerHue = (1f - emphasis) * hue + state.pitchHue * emphasis;
        outerHue = outerHue % 360f;
        // Float % keeps the sign of its operand, so a negative result is moved into [0, 360).
        if (outerHue < 0) outerHue += 360f;

        float farLen = band * 1.8f;
        float along = state.marqueeT % 1f;
        // On a view shorter than two bright lengths the range is 0 and the bright spot stays at
        // farLen.
        float farRange = Math.max(0f, h - farLen * 2f);
        // The bright spot travels from farLen to h − farLen as marqueeT runs 0..1; e.g. h 2400
        // with farLen 136 gives 136..2264.
        float farY = farLen + farRange * along;
        drawSideBand(c, w, h, band, outerHue, energy, bright, lifted, farY, farLen);
        // A jitter factor of 0 turns off all shake-driven offsets in the stream.
        drawSideStream3D(c, w, h, band, outerHue, energy, beat, bright, lifted, 0f);
    }

    /** 融合模式：摇动数据 + 音乐能量共同驱动 */
    private void drawFusion(Canvas c, int w, int h, float hue, float bright) {
        float band = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        // Shake energy, not music energy, drives band colour intensity and dot size here; music
        // energy only lifts alpha.
        float energy = state.motionEnergy;
        float my = state.motionY;
        // The sum can reach 1.24 (0.14 + 0.50 + 0.15 + 0.35 + 0.10) and is capped at 0.9 below.
        float base = 0.14f + energy * 0.50f + (state.beat ? 0.15f : 0f) + state.energy * 0.35f
                + ((float) Math.sin(t * 1.8f) * 0.5f + 0.5f) * 0.1f;
        float alpha = Math.min(base, 0.9f);
        // Vertical shake pushes the hue up to 70 degrees either way, then wraps into [0, 360).
        float h2 = (hue + my * 70f) % 360f;
        if (h2 < 0) h2 += 360f;
        float farLen = band * 1.8f;
        float along = state.marqueeT % 1f;
        float farRange = Math.max(0f, h - farLen * 2f);
        float farY = farLen + farRange * along;
        drawSideBand(c, w, h, band, h2, energy, bright, alpha, farY, farLen);
        drawSideStream3D(c, w, h, band, h2, energy, state.beat, bright, alpha, 1f);
    }

    /** 边上 3D 光点流：左右各一串。沿竖边滚动，z 前后漂、越近越亮越大，带横向抖动 */
    private void drawSideStream3D(Canvas c, int w, int h, float band, float hue, float energy, boolean beat, float bright,
                                  float baseAlpha, float jitterMul) {
        float t = SystemClock.elapsedRealtime() / 1000f;
        float pl = state.pitchLevel;
        // 热度越高：滚速越快、摆幅越大
        float flowSpeed = 0.35f + pl * 1.1f + state.energy * 0.35f + (beat ? 0.2f : 0f);
        // Depth swing amplitude; it also sets how far dots slide sideways and how big the accent
        // dots become.
        float zSwing = 0.55f + energy * 0.5f + pl * 0.45f + (beat ? 0.35f : 0f);
        float zSpread = band * 0.16f;
        // Shake-derived offsets, all scaled by jitterMul so edge mode (0) keeps the stream steady.
        float jitter = state.motionJitter * 26f * jitterMul;
        float yMotion = state.motionY * h * 0.22f * jitterMul;
        float xMotion = -state.motionX * h * 0.10f * jitterMul;
        float v = 2.4f;
        for (int i = 0; i < S3; i++) {
            // Each dot's position along the edge, 0..1, offset by its own phase so the 48 dots are
            // spread over the height.
            float base = (state.marqueeT * flowSpeed + s3Phase[i]) % 1f;
            float y = base * h + yMotion;
            // Depth mixes time and position along the edge (four sine waves per screen height)
            // plus the dot's own phase and offset.
            float z = (float) Math.sin(t * v + y / h * 6.283f * 4f + s3Zph[i]) * zSwing + s3Zr[i];
            // Perspective factor, clamped to [0.35, 1.5], scales both size and alpha, so nearer
            // dots look bigger and brighter.
            float pers = 1f + z * 0.5f;
            if (pers < 0.35f) pers = 0.35f;
            if (pers > 1.5f) pers = 1.5f;
            // Both jitter offsets use the same random sign; vertical jitter is half the
            // horizontal.
            float jx = ((s3Jit[i] - 0.5f) * 2f) * jitter, jy = ((s3Jit[i] - 0.5f) * 2f) * jitter * 0.5f;
            // 尺寸随能量与节拍放大
            float baseS = 1.0f + energy * 1.2f + (beat ? 0.5f : 0f);
            float size = s3Size[i] * pers * baseS;
            // Alpha rises with nearness and beats, capped at 0.95.
            float a = Math.min(0.95f, baseAlpha + pers * 0.35f + (beat ? 0.18f : 0f));
            float dotHue = (hue + s3Hue[i]) % 360f;
            float sideInset = band * 0.55f;
            float depthX = z * zSpread;
            // Left and right copies mirror depth and jitter but share xMotion, so a shake shifts
            // both streams the same way.
            drawGlowDot(c, sideInset + xMotion + depthX + jx, y + jy, size, dotHue, energy, bright, a);
            drawGlowDot(c, w - sideInset + xMotion - depthX - jx, y + jy, size, dotHue, energy, bright, a);
        }
        // An accent pair in the pitch hue appears while emphasis is above 0.05 or on a beat.
        if (emphasis > 0.05f || beat) {
            // Moves 1.4 times as fast as the stream and starts half a lap ahead.
            float y = ((state.marqueeT * flowSpeed * 1.4f + 0.5f) % 1f) * h + yMotion;
            float fs = band * (0.5f + 0.28f * zSwing + 0.5f * emphasis);
            float ea = Math.min(1f, 0.6f + 0.22f * zSwing + emphasis * 0.3f);
            float entryX = band * 0.5f + xMotion + zSwing * zSpread;
            drawGlowDot(c, entryX, y, fs, state.pitchHue, energy, bright, ea);
            drawGlowDot(c, w - band * 0.5f + xMotion - zSwing * zSpread, y, fs, state.pitchHue, energy, bright, ea);
        }
    }

    private void drawEdgeDot(Canvas c, int w, int h, float pos, float seg, float band, float hue, float e, float b, float alpha) {
        int side; float x, y;
        // pos is the distance clockwise from the top-left corner: top edge left to right, right
        // edge downward, bottom edge right to left, left edge upward; e.g. w 1000, h 2000, pos
        // 3500 lands on the bottom at x 500.
        if (pos <= w) { side = 0; x = pos; y = 0; }
        else if (pos <= w + h) { side = 1; x = w; y = pos - w; }
        else if (pos <= 2 * w + h) { side = 2; x = w - (pos - w - h); y = h; }
        else { side = 3; x = 0; y = h - (pos - 2 * w - h); }
        // Rounding near corners can step just past the bounds, so the point is clamped onto the
        // view.
        x = Math.max(0, Math.min(w, x)); y = Math.max(0, Math.min(h, y));
        paint.setColor(ColorEngine.edgeColor(hue, e, b, alpha));
        paint.setShader(null);
        // Segments always extend right or down from the point and are cut at the view edge, so a
        // dot near a corner is shortened rather than wrapped.
        if (side == 0) c.drawRect(x, 0, Math.min(w, x + seg), band, paint);
        else if (side == 1) c.drawRect(w - band, y, w, Math.min(h, y + seg), paint);
        else if (side == 2) c.drawRect(x, h - band, Math.min(w, x + seg), h, paint);
        else c.drawRect(0, y, band, Math.min(h, y + seg), paint);
    }

    /** 发光圆点：柔和外晕 + 核心，按色相着色 */
    private void drawGlowDot(Canvas c, float cx, float cy, float radius, float hue, float e, float b, float alpha) {
        // Dots under 1 px or nearly invisible are skipped, saving two bitmap draws each.
        if (radius < 1f || alpha <= 0.01f) return;
        Bitmap sprite = glowSprite();
        PorterDuffColorFilter f = glowFilter(hue);
        glowPaint.setColorFilter(f);
        // Treats b as a 0–255 scale, so this is alpha × b; e.g. alpha 0.5 with b 200 gives 100, a
        // halo of 42 and a core of 100.
        float a = clamp01f(alpha) * 255f * (b / 255f);
        // 外晕：柔和带色光圈
        glowDst.set(cx - radius * 1.9f, cy - radius * 1.9f,
                cx + radius * 1.9f, cy + radius * 1.9f);
        // The halo covers 1.9 times the radius at 42% of the core alpha.
        glowPaint.setAlpha((int) (a * 0.42f));
        c.drawBitmap(sprite, glowSrc, glowDst, glowPaint);
        // 核心：更小更亮，保持彩色
        glowDst.set(cx - radius, cy - radius, cx + radius, cy + radius);
        glowPaint.setAlpha((int) a);
        c.drawBitmap(sprite, glowSrc, glowDst, glowPaint);
        // glowPaint is shared, so the filter is cleared to leave no tint behind.
        glowPaint.setColorFilter(null);
    }

    private PorterDuffColorFilter glowFilter(float hue) {
        float h = hue % 360f;
        if (h < 0) h += 360f;
        // Quantises to 6-degree buckets, e.g. hue 123 → bucket 20, drawn as 120; the % 60 folds a
        // rounding result of exactly 360 back to bucket 0.
        int bucket = ((int) (h / 6f)) % 60;
        PorterDuffColorFilter f = glowFilters.get(bucket);
        if (f == null) {
            int rgb = ColorEngine.solidColor(bucket * 6f) & 0x00FFFFFF;
            // SRC_IN keeps the sprite's alpha and replaces its colour with the opaque bucket
            // colour.
            f = new PorterDuffColorFilter(0xFF000000 | rgb, PorterDuff.Mode.SRC_IN);
            glowFilters.put(bucket, f);
        }
        return f;
    }

    /**
     * Synchronized because the sprite is static and may be first requested from more than one
     * renderer or thread.
     */
    private static synchronized Bitmap glowSprite() {
        if (glowSprite == null) {
            Bitmap sprite = Bitmap.createBitmap(GLOW_SIZE, GLOW_SIZE, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(sprite);
            Paint sp = new Paint(Paint.ANTI_ALIAS_FLAG);
            int mid = GLOW_SIZE / 2;
            // White radial falloff: solid centre, about 90% alpha at 32% of the radius, 40% at
            // 68%, transparent at the rim; colour comes only from the tint filter.
            sp.setShader(new RadialGradient(mid, mid, mid,
                    new int[]{0xFFFFFFFF, 0xE6FFFFFF, 0x66FFFFFF, 0x00FFFFFF},
                    new float[]{0f, 0.32f, 0.68f, 1f}, Shader.TileMode.CLAMP));
            c.drawCircle(mid, mid, mid, sp);
            glowSprite = sprite;
        }
        return glowSprite;
    }

    // ===== 键盘 =====

    private void drawKeyboard(Canvas c, int w, int h, int keyTop, float hue, float energy, float bright) {
        // Dimmer than edge mode and capped at 0.45 so the keyboard stays readable.
        float alpha = Math.min(0.12f + energy * 0.22f + (state.beat ? 0.14f : 0f), 0.45f);
        // Thickness is 5% of the shorter side but never below 4 px.
        float band = Math.max(4f, Math.min(w, h) * 0.05f);
        // Band above the keyboard top fading upward; its top is clamped to 0 when the keyboard
        // reaches near the top of the view.
        drawBand(c, 0, Math.max(0f, keyTop - band), w, band, new LinearGradient(0, keyTop, 0, keyTop - band,
                edgeColor(hue, EDGE_OFFSET[0], energy, bright, alpha), transparent(hue, EDGE_OFFSET[0]),
                Shader.TileMode.CLAMP));
        // Bottom band fading upward, with each band's hue offset by its EDGE_OFFSET entry.
        drawBand(c, 0, h - band, w, band, new LinearGradient(0, h, 0, h - band,
                edgeColor(hue, EDGE_OFFSET[1], energy, bright, alpha), transparent(hue, EDGE_OFFSET[1]),
                Shader.TileMode.CLAMP));
        // Left and right bands cover only the keyboard's height, fading toward the centre.
        drawBand(c, 0, keyTop, band, h - keyTop, new LinearGradient(0, 0, band, 0,
                edgeColor(hue, EDGE_OFFSET[2], energy, bright, alpha), transparent(hue, EDGE_OFFSET[2]),
                Shader.TileMode.CLAMP));
        drawBand(c, w - band, keyTop, band, h - keyTop, new LinearGradient(w, 0, w - band, 0,
                edgeColor(hue, EDGE_OFFSET[3], energy, bright, alpha), transparent(hue, EDGE_OFFSET[3]),
                Shader.TileMode.CLAMP));
    }

    /** 跑马灯：一串光点沿四边边框流动，头部亮、尾部逐点渐淡 */
    private void drawMarquee(Canvas c, int w, int h, float hue, float energy, boolean beat, float bright) {
        // 28 dots spread along 38% of the perimeter; e.g. a 1080×2400 view gives a perimeter of
        // 6960 px, a trail of about 2645 px and segments of about 94 px.
        int n = 28;
        float perim = (w + h) * 2f;
        float spacing = perim * 0.38f;
        float dot = Math.max(5f, Math.min(w, h) * 0.05f);
        float offset = state.marqueeT * perim;
        float baseAlpha = 0.3f + energy * 0.25f + (beat ? 0.2f : 0f);
        for (int i = 0; i < n; i++) {
            float t = i / (float) (n - 1);
            // Dot 0 sits at the moving offset and each later dot lies further clockwise, wrapping
            // past the top-left corner.
            float p = (offset + t * spacing) % perim;
            // Hue spreads over 150 degrees from the first dot to the last.
            float itemHue = (hue + t * 150f) % 360f;
            // Alpha falls linearly from full at dot 0 to 20% at dot 27, then is capped at 0.7.
            float alpha = baseAlpha * (1f - t * 0.8f);
            drawEdgeDot(c, w, h, p, spacing / n, dot, itemHue, energy, bright, Math.min(alpha, 0.7f));
        }
    }

    // ------ 运动模式：手机摇动 → 光点流动 ------

    private void drawMotion(Canvas c, int w, int h, float hue, float bright) {
        float band = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        // Driven only by shake data; music energy plays no part in this mode's band colour or
        // alpha.
        float energy = state.motionEnergy;
        float my = state.motionY;
        // 摇动 → 更亮
        float base = 0.14f + energy * 0.50f + ((float) Math.sin(t * 1.8f) * 0.5f + 0.5f) * 0.1f;
        // Capped at 0.85, slightly lower than fusion's 0.9.
        float alpha = Math.min(base, 0.85f);
        // 摇动方向推色相
        float h2 = (hue + my * 70f) % 360f;
        if (h2 < 0) h2 += 360f;

        float farLen = band * 1.8f;
        float along = state.marqueeT % 1f;
        float farRange = Math.max(0f, h - farLen * 2f);
        float farY = farLen + farRange * along;
        drawSideBand(c, w, h, band, h2, energy, bright, alpha, farY, farLen);
        drawSideStream3D(c, w, h, band, h2, energy, state.beat, bright, alpha, 1f);
    }

    private void drawFireworks(Canvas c, int w, int h, float hue, float bright) {
        long now = SystemClock.elapsedRealtime();
        float pl = state.pitchLevel; // 热度：越高炸得越密
        // 拍点触发（间隔随热度缩短），否则按定时自动释放
        if (state.beat && now - lastFwBeatMs > 1200f - 500f * pl) {
            lastFwBeatMs = now;
            spawnFirework(w, h);
        } else if (now >= nextFwAt) {
            // Timed launches come every 2800 ms at zero pitch, down to 1800 ms at full pitch.
            nextFwAt = now + (long)(2800f - 1000f * pl);
            spawnFirework(w, h);
        }
        float minS = Math.min(w, h);
        for (int s = 0; s < FW_MAX; s++) {
            // A zero start marks a free slot.
            if (fwStart[s] <= 0) continue;
            long elapsed = now - fwStart[s];
            float cx = fwCx[s], cy = fwCy[s];
            if (elapsed < RISE_MS) {
                float t = elapsed / (float) RISE_MS;
                // The rocket rises linearly from just below the bottom (1.02 × h) to the burst
                // point over 400 ms.
                float y = h * 1.02f - (h * 1.02f - cy) * t;
                float tr = minS * 0.014f;
                for (int i = 0; i < 5; i++) {
                    float y2 = y - i * tr * 1.3f;
                    // Trail dots are stacked upward from the head and stop once one falls above
                    // the top edge.
                    if (y2 < -tr) break;
                    float a = Math.max(0f, (0.85f - i * 0.12f) * (1f - 0.55f * t));
                    drawGlowDot(c, cx, y2, tr * (1f - 0.14f * i), fwHue[s], 0f, bright, a);
                }
            } else {
                // After the rise, the burst phase runs 2000 ms; p above 1 frees the slot, 2400 ms
                // after launch.
                float p = (elapsed - RISE_MS) / (float) BURST_MS; // 0..1
                if (p > 1f) { fwStart[s] = 0; continue; }
                // 炸开：短促闪晕（前 1/4 段）
                if (p < 0.25f) {
                    float rr = minS * (0.05f + 0.35f * p);
                    // Flash alpha falls from 0.5 to 0 over the first 500 ms of the burst.
                    float fa = 0.5f * (1f - p * 4f);
                    paint.setShader(new RadialGradient(cx, cy, rr,
                            ColorEngine.edgeColor(fwHue[s], 0f, bright, fa),
                            ColorEngine.edgeColor(fwHue[s], 0f, bright, 0f), Shader.TileMode.CLAMP));
                    c.drawCircle(cx, cy, rr, paint);
                    paint.setShader(null);
                }
                // 粒子：外散，受重力下坠 + 空气阻力减速
                float grav = minS * 0.0008f;
                for (int i = 0; i < FW_PARTICLES; i++) {
                    fwVx[s][i] *= 0.985f;
                    fwVy[s][i] = fwVy[s][i] * 0.985f + grav;
                    fwPx[s][i] += fwVx[s][i];
                    fwPy[s][i] += fwVy[s][i];
                    // 越界不画
                    if (fwPx[s][i] < 0 || fwPx[s][i] > w || fwPy[s][i] < 0 || fwPy[s][i] > h) continue;
                    float life = 1f - p;
                    drawGlowDot(c, fwPx[s][i], fwPy[s][i], minS * 0.012f * life * fwPsize[s][i],
                            fwPhue[s][i], 0f, bright, Math.max(0f, 0.9f * life));
                }
                // 炸开文字：在炸点上方，短暂露出即散
                String f = fwText[s];
                if (f != null && !f.isEmpty()) {
                    paint.setShader(null);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
                    // Text grows from 0.8 to 1.2 times over the first third of the burst.
                    float sc = 0.8f + 0.4f * (float) Math.min(1f, p * 3f);
                    paint.setTextSize(minS * 0.055f * sc);
                    // Text alpha rises to 1 by p 0.25, holds until p 0.5, then falls to 0.25 at p
                    // 1, after which the slot is freed.
                    float alpha = Math.max(0f, Math.min(1f, p < 0.5f ? p * 4f : 1f - (p - 0.5f) * 1.5f));
                    float ty = cy - minS * 0.02f - p * minS * 0.02f;
                    // 发光：彩色晕 + 白字
                    paint.setColor(edgeColor(fwHue[s], 0f, 0f, bright, alpha * 0.4f));
                    paint.setShadowLayer(minS * 0.02f, 0, 0, ColorEngine.edgeColor(fwHue[s], 0f, bright, alpha * 0.8f));
                    c.drawText(f, cx, ty, paint);
                    // paint is shared with the bands and dots, so shadow, alignment, typeface and
                    // the faded alpha, which would scale every later shader, are reset after the
                    // text.
                    paint.setShadowLayer(0, 0, 0, 0);
                    paint.setColor(Color.argb((int)(alpha * 255), 255, 255, 255));
                    c.drawText(f, cx, ty, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTypeface(Typeface.DEFAULT);
                    paint.setAlpha(255);
                }
            }
        }
    }

    private void spawnFirework(int w, int h) {
        // Claims the next slot even if it is still animating, restarting it from launch.
        int s = fwSlot; fwSlot = (fwSlot + 1) % FW_MAX;
        fwStart[s] = SystemClock.elapsedRealtime();
        // Burst centre lies in the middle 70% of the width and between 15% and 45% of the height.
        fwCx[s] = rand.nextFloat() * w * 0.7f + w * 0.15f;
        fwCy[s] = h * 0.15f + rand.nextFloat() * h * 0.3f;
        fwSpeed[s] = (rand.nextFloat() * 0.4f + 0.45f) * (0.7f + 0.6f * state.pitchLevel);
        float mainHue = prefs.lightColorHue();
        // Without a fixed colour the hue comes from state hue plus up to 120 for pitch, then
        // −60..0; a negative result is wrapped later by glowFilter.
        if (!(mainHue >= 0)) mainHue = (state.hue + state.pitchLevel * 120f) - 60f + rand.nextFloat() * 60f;
        fwHue[s] = mainHue;
        // 炸散要露的文字：歌手 > 歌名
        String who = state.artist;
        // Artist is preferred and title is used when artist is missing or empty; if both are
        // missing no text is drawn.
        if (who == null || who.isEmpty()) who = state.title;
        fwText[s] = who;
        for (int i = 0; i < FW_PARTICLES; i++) {
            // Angles are spaced 6 degrees (2π/60) apart, each nudged by up to 0.6 rad at random.
            float ang = (float) (i * Math.PI * 2f / FW_PARTICLES) + rand.nextFloat() * 0.6f;
            // Each particle gets 0.6 to 1.2 times the firework's speed, which makes the burst
            // uneven.
            float sp = fwSpeed[s] * (0.6f + rand.nextFloat() * 0.6f);
            fwPx[s][i] = fwCx[s]; fwPy[s][i] = fwCy[s];
            fwVx[s][i] = (float) Math.cos(ang) * sp;
            fwVy[s][i] = (float) Math.sin(ang) * sp;
            // Particle hues spread 30 degrees either side of the main hue.
            fwPhue[s][i] = fwHue[s] + (rand.nextFloat() - 0.5f) * 60f;
            fwPsize[s][i] = 0.6f + rand.nextFloat() * 0.8f;
        }
    }

    /** 把文字栅格化后采样成 count 个 3D 点 */
    private float[][] textCloud(String text, int count) {
        try {
            Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
            tp.setColor(0xFFFFFFFF);
            tp.setTextSize(64f);
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // Canvas width is the text width plus 8 px of margin on each side; height 96 with the
            // baseline at 72.
            int tw = (int) Math.ceil(tp.measureText(text)) + 16;
            int th = 96;
            Bitmap bm = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
            new Canvas(bm).drawText(text, 8, 72, tp);
            ArrayList<float[]> pix = new ArrayList<>();
            // Grid step chosen so the grid holds about count cells; e.g. 400×96 px with 600 points
            // gives step 8, a 50×12 grid.
            int step = Math.max(1, (int) Math.sqrt((double) tw * th / Math.max(1, count)));
            for (int y = 0; y < th; y += step)
                for (int x = 0; x < tw; x += step)
                    if ((bm.getPixel(x, y) >>> 24) > 40) pix.add(new float[]{(x - tw / 2f) / (tw / 2f) * 16f,
                            -(y - 48f) / 48f * 16f, ((x - tw / 2f) / (tw / 2f)) * 0.3f});
            bm.recycle();
            // Text with no lit pixels, such as an empty string, falls back to the rose shape.
            if (pix.isEmpty()) return Particle3DEngine.roseCloud(count, 1f);
            float[][] out = new float[count][3];
            Random r = new Random();
            // Samples with replacement to exactly count points, so points repeat when the text has
            // fewer lit pixels than count.
            for (int i = 0; i < count; i++) {
                float[] p = pix.get(r.nextInt(pix.size()));
                out[i] = new float[]{p[0], p[1], p[2]}; }

            return out;
        } catch (Throwable t) {
            DiagLog.w(TAG, "text cloud failed: " + t);
            return Particle3DEngine.roseCloud(count, 1f);
        }
    }

    /** 3D 粒子氛围：星点 + 聚形粒子 + 雨点 */
    private void drawParticleAmbience(Canvas canvas, int w, int h, float hue, float energy,
                                      boolean beat, float bright) {
        // Engine creation and song tracking run inside the draw path, so a quality change takes
        // effect on the next frame.
        ensureParticleEngine();
        if (engine == null) return;
        updateParticleEngine();
        long now = SystemClock.elapsedRealtime();
        // The first frame assumes 16 ms; later steps are capped at 0.1 s so a stall does not make
        // particles jump.
        float dt = lastEngineMs == 0 ? 0.016f : Math.min(0.1f, (now - lastEngineMs) / 1000f);
        lastEngineMs = now;

        float cx = w * 0.5f, cy = h * 0.5f;
        float minS = Math.min(w, h);
        // 键盘弹出时整体缩小、减淡
        float breathe = state.keyboardVisible ? 0.55f : 1f;
        // Pixels per engine unit, e.g. 23.76 px for a 1080 shorter side.
        float scale = minS * 0.022f * breathe;
        float fade = minS * 0.0032f * breathe;
        float t = now / 1000f * 1.2f;

        // The engine must step before its position, size and alpha arrays are read below.
        engine.step(dt, t, energy, beat, state.pitchLevel, 5.0f, scale, fade, cx, cy);

        int stars = engine.starCount();
        for (int i = 0; i < stars; i++) {
            // Star alpha is scaled to 55% and capped at 0.9 so stars stay behind the shape
            // particles.
            float alpha = Math.min(0.9f, engine.ssAlpha[i] * 0.55f);
            drawGlowDot(canvas, engine.ssx[i], engine.ssy[i], engine.ssSize[i],
                    hue, energy, bright, alpha);
        }

        int shapes = engine.shapeCount();
        for (int i = 0; i < shapes; i++) {
            float ph = engine.particleHue(i, hue);
            float size = engine.sSize[i];
            float alpha = engine.sAlpha[i] * breathe * 0.85f;
            drawGlowDot(canvas, engine.sx[i], engine.sy[i], size, ph, energy, bright, alpha);
        }

        // Checks 60 rain slots and skips those whose life has run out.
        int rn = 60;
        for (int i = 0; i < rn; i++) {
            if (engine.rainLife(i) <= 0f) continue;
            // Rain positions are in engine units, mapped around the view centre with the same
            // scale as the step call.
            float rx = cx + engine.rainX(i) * scale;
            float ry = cy + engine.rainY(i) * scale;
            drawGlowDot(canvas, rx, ry, minS * 0.006f, engine.rainHue(i), energy, bright,
                    Math.min(1f, engine.rainLife(i) * 1.5f));
        }

    }

    // ===== 绘制基元 =====

    private void drawBand(Canvas c, float x, float y, float bw, float bh, Shader shader) {
        // The shader is cleared afterwards so later solid-colour draws on the shared paint are not
        // shaded.
        paint.setShader(shader);
        c.drawRect(x, y, x + bw, y + bh, paint);
        paint.setShader(null);
    }

    /** 左右两侧渐变光带，外加一段沿竖边移动的更亮区段 */
    private void drawSideBand(Canvas c, int w, int h, float band, float hue, float energy, float bright,
                              float alpha, float farY, float farLen) {
        // Base layer: each side fades from its outer edge to transparent at the inner edge of the
        // band, left offset 180 degrees and right 270.
        drawBand(c, 0, 0, band, h, new LinearGradient(0, 0, band, 0,
                edgeColor(hue, 180f, energy, bright, alpha), transparent(hue, 180f), Shader.TileMode.CLAMP));
        drawBand(c, w - band, 0, band, h, new LinearGradient(w, 0, w - band, 0,
                edgeColor(hue, 270f, energy, bright, alpha), transparent(hue, 270f), Shader.TileMode.CLAMP));
        // The moving bright layer is 0.22 more opaque than the base, capped at 0.95.
        float strong = Math.min(0.95f, alpha + 0.22f);
        // Vertical gradient with CLAMP: solid from the top down to farY − farLen, then fading to
        // clear at farY + farLen, so the bright part grows and shrinks as farY moves.
        drawBand(c, 0, 0, band, h, new LinearGradient(0, farY - farLen, 0, farY + farLen,
                edgeColor(hue, 180f, energy, bright, strong), transparent(hue, 180f), Shader.TileMode.CLAMP));
        drawBand(c, w - band, 0, band, h, new LinearGradient(w, farY - farLen, w, farY + farLen,
                edgeColor(hue, 270f, energy, bright, strong), transparent(hue, 270f), Shader.TileMode.CLAMP));
    }

    private int edgeColor(float hue, float offset, float energy, float bright, float alpha) {
        // Adds the hue offset before calling ColorEngine, so callers pass a base hue and a fixed
        // offset.
        return ColorEngine.edgeColor(hue + offset, energy, bright, alpha);
    }

    private int transparent(float hue, float offset) {
        // Gradient end stop: the same offset hue with zero energy, brightness and alpha.
        return ColorEngine.edgeColor(hue + offset, 0f, 0f, 0f);
    }

    private void ensureParticleEngine() {
        // Only eco versus any other quality matters; switching between two non-eco values keeps
        // the engine.
        boolean want = !"eco".equals(prefs.particleQuality());
        // Rebuilds only on the first call or when the eco flag flips; after a failed build it is
        // not retried until the flag changes.
        if (engineInitDone && want == engineHigh) return;
        engineHigh = want;
        engineInitDone = true;
        try {
            // Seeded from the nanosecond clock so each new engine starts from a different random
            // layout.
            engine = new Particle3DEngine(engineHigh, System.nanoTime());
        } catch (Throwable t) {
            DiagLog.w(TAG, "3D engine init failed: " + t);
            // A null engine makes drawParticleAmbience and updateParticleEngine skip their work.
            engine = null;
        }
    }
}
