/*
 * Holds the latest analysis, motion, foreground-app, UI and lyric values for several threads. Each
 * field is volatile, so readers see its newest value. Fields are updated one at a time, though, so
 * a reader may see a mix of old and new values. BeatDetector rewrites beat, energy, intensity and
 * bpm on every frame and raises beatSeq on each beat. Comparing beatSeq with a stored copy
 * therefore catches beats even when the beat flag was missed.
 */
package io.github.alranex.rgbbeat.engine;

/**
 * 实时数据总线：音频分析、体感、键盘与歌词等模块写入，供效果 / UI / 调试页读取。
 * 字段均为 volatile。
 */
public final class BeatState {

    // ---- 音频分析输出 ----
    /** 当前能量相对触发阈值的比例 0..1 */
    public volatile float energy = 0f;
    /** 本帧是否检出节拍 */
    public volatile boolean beat = false;
    /** 心跳序列号：每检出一拍 +1，用于外部轮询去重（避免同一拍被读两次）。 */
    public volatile long beatSeq = 0;
    /** 色相 0..360 */
    public volatile float hue = 0f;
    /** 跑马灯进度 */
    public volatile float marqueeT = 0f;
    /** 强度 0..1 */
    public volatile float intensity = 0f;
    /** 估算 BPM（0=未检出） */
    public volatile float bpm = 0f;
    /** 当前音调强度（0..1） */
    public volatile float pitchLevel = 0.5f;
    /** 当前音调映射的色相 */
    public volatile float pitchHue = 0f;

    /** 当前数据源模式，默认 "music" */
    public volatile String dataMode = "music";

    // ---- 体感（加速度计派生） ----
    /** 体感能量 0..1 */
    public volatile float motionEnergy = 0f;
    /** 体感 X 偏移 -1..1 */
    public volatile float motionX = 0f;
    /** 体感 Y 偏移 -1..1 */
    public volatile float motionY = 0f;
    /** 体感抖动度 0..1 */
    public volatile float motionJitter = 0f;
    /** 行车识别状态：true=疑似行车中，由 MotionSense 判定。 */
    public volatile boolean vehicleActive = false;

    // ---- 前台应用 / 键盘 ----
    /** 当前前台应用包名。 */
    public volatile String foregroundPkg = null;
    /** 输入法键盘是否在屏上。 */
    public volatile boolean keyboardVisible = false;
    /** 键盘当前高度（px，0=未实测）。 */
    public volatile int keyboardHeightPx = 0;

    // ---- UI 写入 ----
    /** 当前模式 */
    public volatile String mode = "auto";

    // ---- 歌词 ----
    /** 当前歌曲标题 / 艺人。 */
    public volatile String title = null;
    public volatile String artist = null;
    /** 歌词是否已可用。 */
    public volatile boolean lyricReady = false;
    /** 上一/当前/下一句歌词，无数据时为 null。 */
    public volatile String lyricPrev = null;
    public volatile String lyricNow = null;
    public volatile String lyricNext = null;
}
