/*
 * Paints an ambient light layer onto a caller-supplied canvas, using beat, pitch and motion
 * readings held in a shared BeatState and styled by Prefs. A background thread started by start()
 * advances the shared hue and marquee phase about every 22 ms and asks the attached view to
 * redraw. Each draw() call then layers the optional particle cloud, the fireworks and the
 * highlight trigger, followed by one of the edge, keyboard, marquee, motion or fusion styles.
 * Shake, emphasis, the particle engine and the firework slot arrays carry over from one frame to
 * the next. A separate HighlightEffectsRenderer owns the overlay and is driven through the attach,
 * preview, stop and release calls.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * The light canvas renderer: edge, keyboard, marquee, motion and fusion lights,
 * the 3D particle ambience, fireworks and the highlight trigger.
 */
public final class LightRenderer {

    private static final String TAG = "RGBBeat/Light";
    private static final long   FRAME_MS = 22; // ~45fps

    /**
     * Minimum gap between two automatic highlights, in milliseconds; at 120 BPM this allows at
     * most one highlight per 24 beats.
     */
    private static final long HIGHLIGHT_COOLDOWN = 12_000L;
    /**
     * Firework timeline: a spark rises for RISE_MS, then the burst plays for BURST_MS, so each
     * slot stays busy for 2.4 s.
     */
    private static final int  RISE_MS = 400;
    private static final int  BURST_MS = 2_000;
    /**
     * Slots are reused in a ring, so a seventh firework overwrites the oldest one even if it is
     * still bursting.
     */
    private static final int  FW_MAX = 6;
    private static final int  FW_PARTICLES = 60;
    /**
     * Per-dot constants for the two side stream columns, drawn once in the constructor: a phase
     * along the edge in 0..1, a depth-wave phase in radians, a depth bias within ±0.25, a radius
     * of 2.5 to 6.5 px, a hue offset up to 360° and a jitter factor in 0..1.
     */
    private static final int  S3 = 48; private final float[] s3Phase = new float[S3], s3Zph = new float[S3], s3Zr = new float[S3], s3Size = new float[S3], s3Hue = new float[S3], s3Jit = new float[S3];
    /**
     * Time of the previous loop tick; 0 means no tick yet, so the first tick only records the time
     * instead of applying a huge delta.
     */
    private long lastFrame = 0;

    /**
     * Written by start/stop on the caller's thread and read by the render thread, hence volatile.
     */
    private volatile boolean running;
    private View view;
    private Thread thread;

    private final Paint   paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random rand = new Random();

    private Particle3DEngine engine;
    /**
     * engineInitDone stays true after a failed creation, so a failing engine is not retried every
     * frame; only a change of quality (engineHigh) leads to another attempt.
     */
    private boolean engineInitDone = false, engineHigh = false;
    /**
     * A real song key always contains "|", so it never equals the empty start value and the first
     * update always counts as a song change; lastEngineMs of 0 marks the first engine step.
     */
    private String  lastSongKey = ""; private long lastEngineMs = 0;
    /**
     * Previous frame's high-pitch flag, so explode() fires only on the rising edge.
     */
    private boolean lastHi = false;
    /**
     * songHue replaces the cycling hue while particles are on and no colour is pinned; it moves to
     * the next SONG_PALETTE entry on each song change.
     */
    private int  shapeStage = 0; private int colorStage = 0; private float songHue = 310f;
    /**
     * Hue values in degrees, stepped through in order, one per song.
     */
    private static final float[] SONG_PALETTE = {310, 0, 45, 120, 190, 250, 280, 20};

    // ---- 重拍抖动 / 音高强调, 高光触发状态 ----
    private float shake = 0f, emphasis = 0f;
    private long  lastHighlightTrigger = -HIGHLIGHT_COOLDOWN;
    /**
     * Last beat sequence number seen; a highlight is only considered when state.beatSeq changes,
     * so one beat is checked once however many frames it spans.
     */
    private long  lastHighlightBeatSeq = 0;

    // ---- regional highlight overlay (new beat + cooldown) ----
    private final HighlightEffectsRenderer highlightRenderer;
    private final BeatState state;
    private final Prefs prefs;

    /**
     * Seeds the per-dot stream constants once so the columns keep a stable layout between frames;
     * the overlay renderer is built here but has no container until attachHighlightView().
     */
    public LightRenderer(Context ctx, BeatState state, Prefs prefs) {
        this.state = state;
        this.prefs = prefs;
        this.highlightRenderer = new HighlightEffectsRenderer(ctx, prefs);
        for (int i = 0; i < S3; i++) { s3Phase[i] = rand.nextFloat(); s3Zph[i] = rand.nextFloat() * 6.283f; s3Zr[i] = (rand.nextFloat() - 0.5f) * 0.5f; s3Size[i] = 2.5f + rand.nextFloat() * 4f; s3Hue[i] = rand.nextFloat() * 360f; s3Jit[i] = rand.nextFloat(); }
    }

    /**
     * The view whose redraw the render loop requests; until this is set the loop still advances
     * hue and phase but requests no redraws.
     */
    public void attach(View v) { this.view = v; }
    /** Attach the highlight overlay to the given container. */
    public void attachHighlightView(ViewGroup root) {
        highlightRenderer.attach(root);
        highlightRenderer.refreshVisual();
    }
    /** Refresh the highlight visuals. */
    public void refreshHighlightVisual() { highlightRenderer.refreshVisual(); }
    /** Manual preview: play a highlight immediately. */
    public void previewHighlight(int level) { highlightRenderer.preview(level); }
    /** Release the highlight renderer's resources. */
    public void releaseHighlight() { highlightRenderer.release(); }

    public void start() {
        // A second start() while running is ignored, so only one loop thread exists at a time.
        if (running) return;
        running = true;
        // Reset so the new loop does not add the whole stopped interval to hue and phase.
        lastFrame = 0;
        thread = new Thread(this::loop, "rgbbeat-render");
        thread.start();
    }

    public void stop() {
        running = false;
        highlightRenderer.stop();
        if (thread != null) {
            // interrupt() wakes the loop from its sleep, where it returns; the join waits at most
            // 300 ms, so the caller is not held up for long.
            thread.interrupt();
            try { thread.join(300); } catch (InterruptedException ignored) {}
            thread = null;
        }
    }

    public boolean isRunning() { return running; }

    private void loop() {
        // Display priority keeps ticks regular; if raising it fails, the loop runs at default
        // priority.
        try { Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY); } catch (Throwable ignored) {}
        while (running) {
            try {
                long now = SystemClock.elapsedRealtime();
                if (lastFrame > 0) {
                    float dt = (now - lastFrame) / 1000f;
                    float spd = prefs.speed();
                    // Hue advances 0.6° per second times the speed setting; at speed 1 and a 22 ms
                    // tick that is about 0.013° per tick.
                    state.hue = (state.hue + 0.6f * spd * dt) % 360f;
                    // The marquee phase wraps in 0..1 and speeds up with energy: at speed 1 and
                    // energy 0.5 it advances 0.06 per second, one lap about every 16.7 s.
                    state.marqueeT = (state.marqueeT + 0.03f * spd * dt * (1f + state.energy * 2f)) % 1f;
                }
                lastFrame = now;
                // postInvalidate() may be called off the UI thread, so this thread only requests a
                // redraw and the drawing happens in the view's own pass.
                if (view != null) view.postInvalidate();
            } catch (Throwable t) { DiagLog.w(TAG, "render loop error: " + t); }
            // Any error in a tick is logged and the loop continues; only an interrupt during the
            // sleep ends it.
            try { Thread.sleep(FRAME_MS); } catch (InterruptedException e) { return; }
        }
    }

    /** Draws one frame of the light layer. */
    public void draw(Canvas c, int w, int h) {
        // An unlaid view has zero size; returning early also keeps the divisions by h and the
        // gradient sizes below from degenerating.
        if (w <= 0 || h <= 0) return;
        // Readings are copied once per frame, since the loop thread updates the hue concurrently.
        float energy = state.energy;
        boolean isBeat = state.beat;
        float hue = state.hue;
        float bright = prefs.brightness();
        float uhue = prefs.lightColorHue();
        // A user-picked colour wins; otherwise, with particles on, each song keeps one colour.
        if (uhue >= 0f) hue = uhue;
        else if (prefs.particleEnabled()) hue = songHue;

        // Particle shapes, starfield and rain.
        if (prefs.particleEnabled())
            drawParticleAmbience(c, w, h, hue, energy, isBeat, bright);

        // Fireworks are drawn every frame, whatever the data mode, light mode or particle setting.
        drawFireworks(c, w, h, hue, bright);

        // Highlight trigger: a new beat + cooldown, with isPlaying as the second guard.
        if (prefs.highlightEnabled()) {
            long bseq = state.beatSeq;
            if (bseq != lastHighlightBeatSeq) {
                lastHighlightBeatSeq = bseq;
                long now = SystemClock.elapsedRealtime();
                // Both guards must pass: a highlight that is still playing blocks a new one, and
                // so does a gap of 12 s or less since the last start. Because lastHighlightTrigger
                // starts at -12000, the first beat can trigger one.
                if (!highlightRenderer.isPlaying() && now - lastHighlightTrigger > HIGHLIGHT_COOLDOWN) {
                    lastHighlightTrigger = now;
                    highlightRenderer.triggerHighlight();
                }
            }
        }

        // Motion and fusion data modes return early, so they skip the shake and emphasis updates
        // and the light-mode switch below.
        if ("motion".equals(state.dataMode)) { drawMotion(c, w, h, hue, bright); return; }
        if ("fusion".equals(state.dataMode)) { drawFusion(c, w, h, hue, bright); return; }

        // Beat shake and high-pitch emphasis jump to 1 and decay between hits.
        if (isBeat) shake = 1f; else shake *= 0.82f;
        // Same high-pitch test as in updateParticleEngine(): pitch above 0.55 together with a beat
        // or energy above 0.25.
        boolean hi = state.pitchLevel > 0.55f && (state.beat || state.energy > 0.25f);
        // At 0.82 per frame and about 45 fps, both values fall below 0.05 within about 15 frames,
        // roughly a third of a second.
        if (hi) emphasis = 1f; else emphasis *= 0.82f;

        String mode = state.mode;
        if ("marquee".equals(mode)) { drawMarquee(c, w, h, hue, energy, isBeat, bright); return; }

        boolean edge, keyboard;
        // Keyboard mode lights only the keyboard frame and draws nothing while the keyboard is
        // hidden; edge mode always uses the side bands; any other mode switches between the two
        // with keyboard visibility.
        if ("keyboard".equals(mode)) { edge = false; keyboard = state.keyboardVisible; }
        else if ("edge".equals(mode)) { edge = true; keyboard = false; }
        else { edge = !state.keyboardVisible; keyboard = state.keyboardVisible; }

        if (edge) drawEdge(c, w, h, hue, energy, isBeat, bright);
        else if (keyboard && state.keyboardHeightPx > 0) {
            // Top of the keyboard area, measured from the bottom of this canvas.
            int kbTop = h - state.keyboardHeightPx;
            drawKeyboard(c, w, h, kbTop, hue, energy, bright);
        }
    }

    /** Normal edge light kept simple and stable; side depth stays isolated in drawSideStream3D(). */
    private void drawEdge(Canvas c, int w, int h, float hue, float energy, boolean isBeat, float bright) {
        float depth = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        float breath = (float) Math.sin(1.5f * t) * 0.5f + 0.5f;
        // Example: energy 0.5, a beat, breath 0.5, shake 1 and pitch 0.5 give 0.16+0.15+0.18+0.05
        // plus 1×0.425×0.12, about 0.591, before emphasis is added and the 0.92 cap applies.
        float base = (0.16f + energy * 0.3f + (isBeat ? 0.18f : 0f) + breath * 0.1f) + shake * (0.2f + state.pitchLevel * 0.45f) * 0.12f;
        if (emphasis > 0) base += emphasis * 0.3f;
        base = Math.min(base, 0.92f);
        // Blends toward the pitch hue by emphasis: hue 300, pitchHue 60 and emphasis 0.5 give
        // 150+30 = 180°; a negative result is shifted up by 360 on the next line.
        float h1 = ((1 - emphasis) * hue + state.pitchHue * emphasis) % 360f;
        if (h1 < 0) h1 += 360f;
        float wave = depth * 1.8f;                              // brighter wave hot spot
        // On a 1080×2340 canvas depth is 75.6 px and wave 136 px, so the hot-spot centre wy sweeps
        // from 136 to 2204 as marqueeT goes from 0 to 1.
        float wy = wave + (state.marqueeT % 1f) * Math.max(0, h - wave * 2f);
        drawSideBand(c, w, h, depth, h1, energy, bright, base, wy, wave);
        // Side light depth: streaming 3D dot columns.
        drawSideStream3D(c, w, h, depth, h1, energy, isBeat, bright, base, 0f);
    }

    /** Motion data mode: same dual side band as the music data mode, but driven by motionEnergy
     *  and motionY (lean → hue shift). The speed slider still scales the travel. */
    private void drawMotion(Canvas c, int w, int h, float hue, float bright) {
        float depth = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        // Motion energy stands in for music energy in brightness and dot size, and motionY tilts
        // the hue by 70° per unit, wrapped back into 0..360 below.
        float me = state.motionEnergy, py = state.motionY;
        float breath = (float) Math.sin(t * 1.8f) * 0.5f + 0.5f;   // 呼吸
        float base = Math.min(0.14f + me * 0.5f + breath * 0.1f, 0.85f);  // idle brightness so the motion side glow is clearly there
        float h1 = (hue + py * 70f) % 360f;                         // 上下倾斜微调色相
        if (h1 < 0) h1 += 360f;
        float gw = depth * 1.8f;
        float wy = gw + (state.marqueeT % 1f) * Math.max(0, h - gw * 2f);
        drawSideBand(c, w, h, depth, h1, me, bright, base, wy, gw);
        // 同立体流(左右对称) + 随动径向抖 — 手机一动就喷出光点,停着就自然流
        drawSideStream3D(c, w, h, depth, h1, me, state.beat, bright, base, 1f);
    }

    /** 融合数据模式:动作色相(上下倾) + 动作强度 + 音乐强度提亮 + 立体光流。 */
    private void drawFusion(Canvas c, int w, int h, float hue, float bright) {
        float depth = Math.min(w, h) * 0.07f;
        float t = SystemClock.elapsedRealtime() / 1000f;
        float me = state.motionEnergy, py = state.motionY;
        // Music adds up to 0.35 from energy plus 0.15 on a beat on top of the motion brightness,
        // capped at 0.9 overall.
        float musicBoost = state.energy * 0.35f + (state.beat ? 0.15f : 0f);
        float breath = (float) Math.sin(t * 1.8f) * 0.5f + 0.5f;
        float base = Math.min(0.14f + me * 0.5f + musicBoost + breath * 0.1f, 0.9f);
        float h1 = (hue + py * 70f) % 360f;
        if (h1 < 0) h1 += 360f;
        float gw = depth * 1.8f;
        float wy = gw + (state.marqueeT % 1f) * Math.max(0, h - gw * 2f);
        drawSideBand(c, w, h, depth, h1, me, bright, base, wy, gw);
        drawSideStream3D(c, w, h, depth, h1, me, state.beat, bright, base, 1f);
    }

    /** 左右基础柔光窄条 + 热(波)区。edge、motion 与 fusion 共用。 */
    private void drawSideBand(Canvas c, int w, int h, float depth, float h1, float energy, float bright,
                              float base, float wy, float wave) {
        // Base glow: each side fades from full colour at the screen edge to transparent at depth;
        // the left uses a hue offset of 180° and the right 270°, so the two sides differ in
        // colour.
        drawBand(c, 0f, 0f, depth, h, new LinearGradient(0f, 0f, depth, 0f, edgeColor(h1, 180f, energy, bright, base),
                transparent(h1, 180f), Shader.TileMode.CLAMP));
        drawBand(c, w - depth, 0f, depth, h, new LinearGradient(w, 0f, w - depth, 0f, edgeColor(h1, 270f, energy, bright, base),
                transparent(h1, 270f), Shader.TileMode.CLAMP));
        // The hot spot reuses the same bands with a vertical gradient that starts at wy−wave and
        // fades out by wy+wave, 0.22 brighter than the base.
        float hot = Math.min(base + 0.22f, 0.95f);          // hot spot
        drawBand(c, 0f, 0f, depth, h, new LinearGradient(0f, wy - wave, 0f, wy + wave, edgeColor(h1, 180f, energy, bright, hot),
                transparent(h1, 180f), Shader.TileMode.CLAMP));
        drawBand(c, w - depth, 0f, depth, h, new LinearGradient(w, wy - wave, w, wy + wave, edgeColor(h1, 270f, energy, bright, hot),
                transparent(h1, 270f), Shader.TileMode.CLAMP));
    }

    /** 左右两列立体流光点:沿边循环流动,深度随音量/音高/重拍起伏,近大远小;
     *  动作模式下再加径向抖动与整体偏移。 */
    private void drawSideStream3D(Canvas c, int w, int h, float depth, float h1, float energy, boolean isBeat,
                                  float bright, float base, float jitDrive) {
        float t = SystemClock.elapsedRealtime() / 1000f;
        // Flow speed grows mostly with pitch: silence gives 0.35, while full energy, full pitch
        // and a beat give 2.0.
        float spd = 0.35f + state.energy * 0.35f + state.pitchLevel * 1.1f + (isBeat ? 0.2f : 0f);
        // 深度波振幅跟音量、音高和重拍
        float amp = 0.55f + energy * 0.5f + state.pitchLevel * 0.45f + (isBeat ? 0.35f : 0f);
        float depthPush = depth * 0.16f;
        float jitAmp = state.motionJitter * 26f * jitDrive;   // motion-driven radial scatter (0 in pure music mode)
        float jitBaseY = state.motionY * h * 0.22f * jitDrive;// lean → whole columns drift vertically (motion/fusion)
        float jitBaseX = -state.motionX * h * 0.1f * jitDrive;// strafe → whole columns drift horizontally (motion/fusion)
        for (int i = 0; i < S3; i++) {
            // 波峰循环流走
            float sy = (state.marqueeT * spd + s3Phase[i]) % 1f;
            float y = sy * h + jitBaseY;
            // 正弦深度波,跟音量/音高走
            float raw = (float) Math.sin(y / h * 6.283f * 4f + t * 2.4f + s3Zph[i]) * amp + s3Zr[i];
            // Scale is clamped to 0.35..1.5 so troughs never shrink a dot away and crests never
            // grow it past 1.5×; raw 1.2 gives 1.6, which is clamped to 1.5.
            float sc = 1f + raw * 0.5f; if (sc < 0.35f) sc = 0.35f; if (sc > 1.5f) sc = 1.5f;
            // 抖动 = 动作径向驱散
            float jx = (s3Jit[i] - 0.5f) * 2f * jitAmp, jy = (s3Jit[i] - 0.5f) * 2f * jitAmp * 0.5f;
            float dotR = s3Size[i] * sc * (1f + energy * 1.2f + (isBeat ? 0.5f : 0f));
            float a = Math.min(base + sc * 0.35f + (isBeat ? 0.18f : 0f), 0.95f);
            float h2 = (h1 + s3Hue[i]) % 360f;          // 彩虹:每粒子微色相错位
            // The right column mirrors the left: depth push and horizontal jitter are subtracted
            // so both columns bulge inward together, while the lean drift jitBaseX moves both the
            // same way.
            drawGlowDot(c, depth * 0.55f + jitBaseX + raw * depthPush + jx, y + jy, dotR, h2, energy, bright, a); // left column (+shared jitter)
            drawGlowDot(c, w - depth * 0.55f + jitBaseX - raw * depthPush - jx, y + jy, dotR, h2, energy, bright, a);
        }
        // 音高强调/重拍时左右各一颗高光点
        if (emphasis > 0.05f || isBeat) {
            // The highlight dots sit half a lap ahead of phase zero, move 1.4× faster than the
            // stream and take the raw pitch hue.
            float ep = (state.marqueeT * spd * 1.4f + 0.5f) % 1f;
            float ey = ep * h + jitBaseY;
            float eAmp = amp;
            float er = depth * (0.5f + eAmp * 0.28f + emphasis * 0.5f);       // 闪现:更亮更大
            float ea = Math.min(1f, 0.6f + eAmp * 0.22f + emphasis * 0.3f);
            float eh = state.pitchHue;
            drawGlowDot(c, depth * 0.5f + jitBaseX + eAmp * depthPush, ey, er, eh, energy, bright, ea);
            drawGlowDot(c, w - depth * 0.5f + jitBaseX - eAmp * depthPush, ey, er, eh, energy, bright, ea);
        }
    }

    // ---- 粒子: 七彩光粒子形状/星空/雨 (无贴图, 纯程序化透视点) ----
    /** Lazily create the 3D engine, rebuilding it when the quality setting changes; it stays null if creation fails. */
    private void ensureParticleEngine() {
        // Any quality except "eco" counts as high.
        boolean wantHigh = !"eco".equals(prefs.particleQuality());
        if (engineInitDone && wantHigh == engineHigh) return;
        engineHigh = wantHigh; engineInitDone = true;
        try { engine = new Particle3DEngine(wantHigh, System.nanoTime()); }
        catch (Throwable t) { DiagLog.w(TAG, "3D engine init failed: " + t); engine = null; }
    }

    /** 换歌时换形状与颜色(心/星/音符/菱形/歌手名文字云/玫瑰);拍点下彩雨;强音高上沿爆散。 */
    private void updateParticleEngine() {
        if (engine == null) return;
        // "artist|title" identifies a song, and a null part counts as empty.
        String key = (state.artist == null ? "" : state.artist) + "|" + (state.title == null ? "" : state.title);
        if (!key.equals(lastSongKey)) {
            lastSongKey = key;
            // The stage advances before the shape is chosen, so the first song gets stage 1.
            shapeStage = (shapeStage + 1) % 6;          // 1 heart 2 star 3 note 4 diamond 5 text 0 rose
            colorStage = (colorStage + 1) % SONG_PALETTE.length;
            songHue = SONG_PALETTE[colorStage];
            float[][] cloud;
            switch (shapeStage) {
                case 1: cloud = Particle3DEngine.heartCloud(engine.shapeCount(), 1f); break;
                case 2: cloud = Particle3DEngine.starCloud(engine.shapeCount(), 1f); break;
                case 3: cloud = Particle3DEngine.noteCloud(engine.shapeCount(), 1f); break;
                case 4: cloud = Particle3DEngine.diamondCloud(engine.shapeCount(), 1f); break;
                // The key is "artist|title", so more than two characters needs at least two
                // characters of artist and title combined; a null or empty artist falls back to the
                // title, and shorter keys use the star cloud.
                case 5: cloud = (key.length() > 2) ? textCloud(state.artist != null && !state.artist.isEmpty() ? state.artist : state.title, engine.shapeCount()) : Particle3DEngine.starCloud(engine.shapeCount(), 1f); break;
                case 0: default: cloud = Particle3DEngine.roseCloud(engine.shapeCount(), 1f); break;
            }
            engine.morphTo(cloud);
        }
        // 彩雨进拍; 音高超高爆炸散开(边沿触发)
        if (state.beat) engine.rain(state.energy);
        // Rain is added on every beat frame, scaled by energy; explode() needs the high flag to
        // switch from false to true, so a sustained high pitch bursts only once.
        boolean hi = state.pitchLevel > 0.55f && (state.beat || state.energy > 0.25f);
        if (hi && !lastHi) engine.explode();
        lastHi = hi;
    }

    /** 粒子环境:当前粒子形状 + 星空小星 + 彩虹雨 的渲染. */
    private void drawParticleAmbience(Canvas c, int w, int h, float hue, float energy, boolean isBeat, float bright) {
        ensureParticleEngine();
        if (engine == null) return;     // 引擎创建失败时不画
        updateParticleEngine();
        long now = SystemClock.elapsedRealtime();
        // The first step uses a nominal 16 ms; later steps are capped at 0.1 s so a stall does not
        // throw the simulation far ahead.
        float dt = (lastEngineMs == 0) ? 0.016f : Math.min(0.1f, (now - lastEngineMs) / 1000f);
        lastEngineMs = now;
        float cx = w * 0.5f, cy = h * 0.5f, minDim = Math.min(w, h);
        float scl = state.keyboardVisible ? 0.55f : 1.0f;           // music cloud: lighter world scale in the keyboard canvas
        // Engine units are scaled by 2.2% of the shorter side: at 1080 px that is 23.76 px per
        // unit, or 13.07 with the keyboard up.
        float worldScale = minDim * 0.022f * scl, camDist = minDim * 0.0032f * scl;
        // 形状呼吸相位 = 秒 × 1.2
        engine.step(dt, (now / 1000f) * 1.2f, energy, isBeat, state.pitchLevel, 5f, worldScale, camDist, cx, cy);

        // The engine fills its screen-space arrays in step(), so the draws below must follow that
        // call in the same frame.
        int sc = engine.starCount();
        for (int i = 0; i < sc; i++) drawGlowDot(c, engine.ssx[i], engine.ssy[i], engine.ssSize[i], hue, energy, bright, Math.min(0.9f, engine.ssAlpha[i] * 0.55f));  // starfield
        int np = engine.shapeCount(); float faceScale = scl;
        for (int i = 0; i < np; i++) drawGlowDot(c, engine.sx[i], engine.sy[i], engine.sSize[i], engine.particleHue(i, hue), energy, bright, engine.sAlpha[i] * faceScale * 0.85f);
        // A fixed 60 rain slots are checked, and a slot with no life left is skipped.
        int rn = 60;
        for (int i = 0; i < rn; i++) {
            if (engine.rainLife(i) <= 0) continue;
            drawGlowDot(c, cx + engine.rainX(i) * worldScale, cy + engine.rainY(i) * worldScale,
                    minDim * 0.006f, engine.rainHue(i), energy, bright, Math.min(1f, engine.rainLife(i) * 1.5f));     // raindrops in foreground
        }
    }

    // 歌手名/歌名导入为"文字云":渲染成图,取不透明像素采样成点形。
    private float[][] textCloud(String text, int n) {
        try {
            Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG); tp.setColor(0xFFFFFFFF); tp.setTextSize(64f); tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The text is drawn at 64 px with 8 px padding on a 96 px tall bitmap, with the
            // baseline at 72.
            float tw = tp.measureText(text); int iw = (int) Math.ceil(tw) + 16, ih = 96;
            Bitmap bmp = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888); new Canvas(bmp).drawText(text, 8, 72, tp);
            // Stride is chosen so the grid has about n cells: for a 316×96 bitmap and n = 500,
            // sqrt(60.67) gives stride 7, a 46×14 grid of 644 cells, of which only pixels with
            // alpha above 40 are kept.
            java.util.List<float[]> pts = new java.util.ArrayList<>(); int stride = Math.max(1, (int) Math.sqrt((double) iw * ih / Math.max(1, n)));
            for (int y = 0; y < ih; y += stride) for (int x = 0; x < iw; x += stride) if ((bmp.getPixel(x, y) >>> 24) > 40)
                pts.add(new float[]{ (x - iw/2f)/(iw/2f)*16f, -(y - ih/2f)/(ih/2f)*16f, (x - iw/2f)/(iw/2f)*0.3f });
            bmp.recycle();
            // Points map the bitmap to ±16 units on x and y, with y flipped so the text reads
            // upright, and a slight z slope of ±0.3; text with no opaque pixels falls back to the
            // rose.
            if (pts.isEmpty()) return Particle3DEngine.roseCloud(n, 1f);
            float[][] out = new float[n][3]; Random r = new Random();
            // Exactly n points are picked at random with repetition, so the cloud size matches the
            // engine's shape count whatever the sample count.
            for (int i = 0; i < n; i++) { float[] p = pts.get(r.nextInt(pts.size())); out[i] = new float[]{p[0], p[1], p[2]}; }
            return out;
        } catch (Throwable t) { DiagLog.w(TAG, "text cloud failed: " + t); return Particle3DEngine.roseCloud(n, 1f); }
    }

    /** 一颗带光晕的粒子:外层溶光 + 中层 + 内核亮芯(RadialGradient, 不走逐像素 Blur 路径). */
    private void drawGlowDot(Canvas c, float x, float y, float r, float hue, float energy, float bright, float alpha) {
        // Dots under one pixel radius are skipped, which also drops firework fragments once their
        // radius has shrunk with life.
        if (r < 1f) return;
        // The outer layer runs from transparent at the centre to 35% alpha at 1.8r, forming a halo
        // ring; the middle and inner layers fade outward from 60% and full alpha.
        paint.setShader(new RadialGradient(x, y, r * 1.8f, transparent(hue, 0), edgeColor(hue, 0, energy, bright, alpha * 0.35f), Shader.TileMode.CLAMP)); c.drawCircle(x, y, r * 1.8f, paint);
        paint.setShader(new RadialGradient(x, y, r * 1.3f, edgeColor(hue, 0, energy, bright, alpha * 0.6f), transparent(hue, 0), Shader.TileMode.CLAMP)); c.drawCircle(x, y, r * 1.3f, paint);
        paint.setShader(new RadialGradient(x, y, r, edgeColor(hue, 0, energy, bright, alpha), transparent(hue, 0), Shader.TileMode.CLAMP)); c.drawCircle(x, y, r, paint);
        // Clearing the shader leaves the shared paint ready for flat-colour draws such as
        // drawEdgeDot.
        paint.setShader(null);
    }

    // ---- 烟花: 升空 → 爆开 → 碎片飞散 → 歌名闪现 ----
    // 槽位池 + 每颗烟花自带坐标/速度/色相快照: 新歌换色不追染旧爆(已炸的保持原色)。

    /** 点燃一颗烟花: 发一颗上升火星, 在升空末尾爆成粒子 + 闪现歌手名/歌名. 槽位环形复用, 无 alloc. */
    private long lastFwBeatMs = 0;                        // 上次拍触发的时间(防连响)
    /**
     * The slot is taken in ring order, and any firework still in it is replaced.
     */
    private void spawnFirework(int w, int h) {
        int i = fwSlot; fwSlot = (fwSlot + 1) % FW_MAX;
        fwStart[i] = SystemClock.elapsedRealtime();
        fwCx[i] = w * (0.15f + rand.nextFloat() * 0.7f);   // 爆点
        // Burst points fall within the middle 70% of the width and 15–45% of the way down the
        // height.
        fwCy[i] = h * (0.15f + rand.nextFloat() * 0.30f);  // 高空, 不挡中心
        // 爆炸力度跟音高走 — 尖音喷得远
        float ph = state.pitchLevel;
        // Pitch scales the base speed from 0.7× at pitch 0 to 1.3× at pitch 1.
        fwSpeed[i] = (0.45f + rand.nextFloat() * 0.4f) * (0.7f + ph * 0.6f);
        float pin = prefs.lightColorHue();                 // 有 pin 色就定格,否则随当前色相与音高
        // Without a pinned colour the hue falls in hue−60..hue at pitch 0 and in hue+60..hue+120
        // at pitch 1.
        fwHue[i] = pin >= 0 ? pin : (state.hue + ph * 120f - 60f + rand.nextFloat() * 60f);
        String nm = state.artist; if (nm == null || nm.isEmpty()) nm = state.title;
        fwText[i] = nm;
        for (int j = 0; j < FW_PARTICLES; j++) {
            // Fragments are spread evenly around the circle, 6° apart for 60 of them, each turned
            // by up to a further 0.6 rad.
            float ang = (float) (j * Math.PI * 2 / FW_PARTICLES) + rand.nextFloat() * 0.6f;
            float sp = fwSpeed[i] * (0.6f + rand.nextFloat() * 0.6f);
            fwPx[i][j] = fwCx[i]; fwPy[i][j] = fwCy[i];
            fwVx[i][j] = (float) Math.cos(ang) * sp; fwVy[i][j] = (float) Math.sin(ang) * sp;
            fwPhue[i][j] = fwHue[i] + (rand.nextFloat() - 0.5f) * 60f;
            fwPsize[i][j] = 0.6f + rand.nextFloat() * 0.8f;
        }
    }

    /** 烟花渲染: 拍/计时触发 spawn; 上升火星 → 冲击波脉冲环扩散变淡 → 粒子受引力飞散变淡 → 歌名上浮+缩放+发光淡出. */
    private void drawFireworks(Canvas c, int w, int h, float hue, float bright) {
        long now = SystemClock.elapsedRealtime();
        // 触发: 有拍且超过间隔就放; 否则按计时兜底放
        float ph = state.pitchLevel;
        // At pitch 0 beats can spawn a firework every 1200 ms; at pitch 1, every 700 ms.
        float pitchIv = 1200f - 500f * ph;                          // 拍间隔随音高缩短: 1200ms → 700ms
        if (state.beat && now - lastFwBeatMs > pitchIv) {
            lastFwBeatMs = now; spawnFirework(w, h);
        } else if (now >= nextFwAt) {
            // nextFwAt starts at 0, so the first frame spawns at once; spawns on beats do not move
            // this timer.
            nextFwAt = now + (long)(2800 - 1000f * ph); spawnFirework(w, h);     // 无拍兜底 2.8s-1.8s
        }
        float md = Math.min(w, h);
        for (int i = 0; i < FW_MAX; i++) {
            // A start time of 0 marks an empty slot; elapsedRealtime is positive, so a live slot
            // is not mistaken for an empty one.
            if (fwStart[i] <= 0) continue;
            long age = now - fwStart[i];
            float cx = fwCx[i], cy = fwCy[i];
            if (age < RISE_MS) {                // 一颗火星从底部窜上爆点
                float pr = age / (float) RISE_MS;
                // The spark climbs linearly from just below the bottom edge (1.02h) to the burst
                // point over 400 ms.
                float ry = h * 1.02f - (h * 1.02f - cy) * pr;
                float dotR = md * 0.014f;
                // 火星喷尾: 4 颗渐隐余晖拖在身后
                for (int k = 0; k < 5; k++) {
                    // Each trail dot sits behind the spark and is 14% smaller and dimmer than the
                    // one before it; the trail stops once a dot would be above the top.
                    float ty = ry - k * dotR * 1.3f; if (ty < -dotR) break;
                    float kr = dotR * (1f - k * 0.14f);
                    float ka = Math.max(0f, (1f - pr * 0.55f) * (0.85f - k * 0.12f));
                    drawGlowDot(c, cx, ty, kr, fwHue[i], 0f, bright, ka);
                }
                continue;
            }
            float t = (age - RISE_MS) / (float) BURST_MS;       // 0..1 爆开阶段
            // Once the 2 s burst is over, the slot is freed.
            if (t > 1f) { fwStart[i] = 0; continue; }
            // 冲击波: 一圈扩散变淡的大环
            if (t < 0.25f) {
                // The ring grows from 5% to about 13.75% of the shorter side while its alpha falls
                // from 0.5 to 0 over the first quarter of the burst.
                float wr = md * (0.05f + t * 0.35f);
                float wa = (1f - t * 4f) * 0.5f;
                paint.setShader(new RadialGradient(cx, cy, wr, ColorEngine.edgeColor(fwHue[i], 0f, bright, wa), ColorEngine.edgeColor(fwHue[i], 0f, bright, 0f), Shader.TileMode.CLAMP));
                c.drawCircle(cx, cy, wr, paint); paint.setShader(null);
            }
            float g = md * 0.0008f;                             // 重力往下扯
            float drag = 0.985f;
            for (int j = 0; j < FW_PARTICLES; j++) {
                // Drag and gravity apply once per drawn frame rather than per second, so how far
                // fragments spread depends on the frame rate.
                fwVx[i][j] *= drag; fwVy[i][j] = fwVy[i][j] * drag + g;
                fwPx[i][j] += fwVx[i][j]; fwPy[i][j] += fwVy[i][j];
                // Off-canvas fragments keep moving but are not drawn.
                if (fwPx[i][j] < 0 || fwPx[i][j] > w || fwPy[i][j] < 0 || fwPy[i][j] > h) continue;
                float life = 1f - t;
                // Radius and alpha shrink linearly with the burst's remaining life.
                float dotR = fwPsize[i][j] * md * 0.012f * life;
                float a = Math.max(0f, 0.9f * life);
                float h2 = fwPhue[i][j];
                drawGlowDot(c, fwPx[i][j], fwPy[i][j], dotR, h2, 0f, bright, a);
            }
            // 歌名一闪即逝: 爆点上浮冒出,双层(彩色发光 + 白字)
            if (fwText[i] != null && !fwText[i].isEmpty()) {
                paint.setShader(null); paint.setStyle(Paint.Style.FILL); paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
                float tsc = 0.8f + 0.4f * Math.min(1f, t * 3f);     // 快速放大冒出
                paint.setTextSize(md * 0.055f * tsc);
                // Title alpha reaches 1 at t = 0.25 and holds; from t = 0.5 it drops by 1.5 per
                // unit and ends at 0.25 when the slot is freed.
                float ta = t < 0.5f ? Math.min(1f, t * 4f) : (1f - (t - 0.5f) * 1.5f);
                ta = Math.max(0f, Math.min(1f, ta));
                float ty = cy - md * 0.02f - t * md * 0.02f;        // 微微上浮, 不往中心爬
                paint.setColor(ColorEngine.edgeColor(fwHue[i], 0f, bright, ta * 0.4f));
                paint.setShadowLayer(md * 0.02f, 0f, 0f, ColorEngine.edgeColor(fwHue[i], 0f, bright, ta * 0.8f));
                c.drawText(fwText[i], cx, ty, paint);
                // The paint is shared with every dot and band, so the shadow, alignment, typeface
                // and the faded alpha, which would scale every later shader, are reset after the
                // title is drawn.
                paint.setShadowLayer(0f, 0f, 0f, 0);
                paint.setColor(Color.argb((int) (255f * ta), 255, 255, 255));
                c.drawText(fwText[i], cx, ty, paint);
                paint.setTextAlign(Paint.Align.LEFT); paint.setTypeface(Typeface.DEFAULT); paint.setAlpha(255);
            }
        }
    }

    private void drawKeyboard(Canvas c, int w, int h, int kbTop, float hue, float energy, float bright) {
        // The keyboard glow is dimmer than the edge light and capped at 0.45.
        float base = Math.min(0.12f + energy * 0.22f + (state.beat ? 0.14f : 0f), 0.45f);
        // Band thickness is 5% of the shorter side, with a minimum of 4 px.
        float eh = Math.max(4f, Math.min(w, h) * 0.05f);
        int[] o = EDGE_OFFSET;
        // Four bands frame the keyboard: one above its top edge fading upward, one along the
        // bottom and one on each side of the keyboard area, each with its own hue offset from
        // EDGE_OFFSET.
        drawBand(c, 0, Math.max(0, kbTop - eh), w, eh, new LinearGradient(0, kbTop, 0, kbTop - eh,
                edgeColor(hue, o[0], energy, bright, base), transparent(hue, o[0]), Shader.TileMode.CLAMP));
        drawBand(c, 0, h - eh, w, eh, new LinearGradient(0, h, 0, h - eh,
                edgeColor(hue, o[1], energy, bright, base), transparent(hue, o[1]), Shader.TileMode.CLAMP));
        drawBand(c, 0, kbTop, eh, h - kbTop, new LinearGradient(0, 0, eh, 0,
                edgeColor(hue, o[2], energy, bright, base), transparent(hue, o[2]), Shader.TileMode.CLAMP));
        drawBand(c, w - eh, kbTop, eh, h - kbTop, new LinearGradient(w, 0, w - eh, 0,
                edgeColor(hue, o[3], energy, bright, base), transparent(hue, o[3]), Shader.TileMode.CLAMP));
    }

    private void drawMarquee(Canvas c, int w, int h, float hue, float energy, boolean isBeat, float bright) {
        // The lit arc covers 38% of the perimeter in 28 flat segments: on 1080×2340 that is a 6840
        // px perimeter, a 2599 px arc and 92.8 px segments.
        float per = 2f * (w + h);
        float arc = per * 0.38f;
        float thick = Math.max(5f, Math.min(w, h) * 0.05f);
        float origin = state.marqueeT;
        int steps = 28;
        float seg = arc / steps;
        for (int i = 0; i < steps; i++) {
            float f = i / (float) (steps - 1);
            // Segment positions wrap around the perimeter, so the arc carries on past the top-left
            // corner.
            float pos = ((origin * per + f * arc) % per);
            // Alpha fades along the arc to 20% of the head value at the tail, and hue spreads over
            // 150°.
            float a = (0.3f + energy * 0.25f + (isBeat ? 0.2f : 0f)) * (1f - f * 0.8f);
            a = Math.min(a, 0.7f);
            float h2 = (hue + f * 150f) % 360f;
            drawEdgeDot(c, w, h, pos, seg, thick, h2, energy, bright, a);
        }
    }

    private void drawEdgeDot(Canvas c, int w, int h, float pos, float len, float t, float hue, float energy, float bright, float a) {
        float x, y; int side;
        // Perimeter positions run clockwise from the top-left: along the top from left to right,
        // down the right edge, along the bottom from right to left, then up the left edge.
        if (pos <= w) { x = pos; y = 0; side = 0; }
        else if (pos <= w + h) { x = w; y = pos - w; side = 1; }
        else if (pos <= 2 * w + h) { x = w - (pos - w - h); y = h; side = 2; }
        else { x = 0; y = h - (pos - 2 * w - h); side = 3; }
        x = Math.max(0, Math.min(w, x));
        y = Math.max(0, Math.min(h, y));
        int col = ColorEngine.edgeColor(hue, energy, bright, a);
        paint.setColor(col); paint.setShader(null);
        switch (side) {
            // Segments are cut off at the canvas bounds rather than bent around a corner.
            case 0: c.drawRect(x, 0, Math.min(w, x + len), t, paint); break;
            case 1: c.drawRect(w - t, y, w, Math.min(h, y + len), paint); break;
            case 2: c.drawRect(x, h - t, Math.min(w, x + len), h, paint); break;
            case 3: c.drawRect(0, y, t, Math.min(h, y + len), paint); break;
        }
    }

    /**
     * Hue offsets in degrees for the four keyboard bands: above the keyboard, bottom, left and
     * right.
     */
    private static final int[] EDGE_OFFSET = { 0, 90, 180, 270 };

    private void drawBand(Canvas c, float x, float y, float w, float h, Shader shader) {
        paint.setShader(shader);
        c.drawRect(x, y, x + w, y + h, paint);
        // The shader is cleared so the next flat-colour draw is not tinted by it.
        paint.setShader(null);
    }

    private int edgeColor(float hue, float offset, float energyShift, float bright, float alpha) {
        return ColorEngine.edgeColor(hue + offset, energyShift, bright, alpha);
    }

    private int transparent(float hue, float offset) {
        // Same hue with zero brightness and alpha, used as the fading end of every gradient.
        return ColorEngine.edgeColor(hue + offset, 0f, 0f, 0f);
    }

    // ================================================================
    // 烟花槽位状态
    // ================================================================

    private final long[] fwStart = new long[FW_MAX];         // 0=空槽
    private final float[] fwCx = new float[FW_MAX], fwCy = new float[FW_MAX]; // 爆点坐标
    private final float[] fwSpeed = new float[FW_MAX];       // 爆炸力度(随当时音高)
    private final float[] fwHue = new float[FW_MAX];         // 爆色快照
    private final String[] fwText = new String[FW_MAX];      // 歌名快照
    /**
     * Per-fragment position, velocity, hue and size; positions and velocities are updated in place
     * each frame.
     */
    private final float[][] fwPx = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwPy = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwVx = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwVy = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwPhue = new float[FW_MAX][FW_PARTICLES];
    private final float[][] fwPsize = new float[FW_MAX][FW_PARTICLES];
    private long nextFwAt = 0;                               // 无拍兜底触发时刻
    private int fwSlot = 0;                                  // 环形复用

}
