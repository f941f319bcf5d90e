package io.github.alranex.rgbbeat.core;

/**
 * 光效状态快照：音乐能量、节拍、体感、前台应用、键盘、预设与歌词等。
 * 字段用 volatile 简单并发。
 */
public final class BeatState {
    // --- 音乐/节拍 ---
    public volatile float energy = 0f;        // 当前能量
    /**
     * Each field is volatile on its own. A reader can see beat from one frame and energy from
     * another, because no group of fields is updated atomically.
     */
    public volatile boolean beat = false;     // 本帧是否检测到节拍
    /** 节拍触发序号 */
    public volatile long beatSeq = 0;
    public volatile float hue = 0f;           // 色相
    public volatile float marqueeT = 0f;      // 跑马灯相位
    public volatile float intensity = 0f;     // 光效强度
    public volatile float bpm = 0f;           // 节拍速度
    public volatile float pitchLevel = 0.5f;  // 音高
    public volatile float pitchHue = 0f;     // 基调色相

    // --- 体感 ---
    /** 数据源模式：music(仅音乐)/fusion(音乐+晕车)/motion(仅晕车) */
    public volatile String dataMode = "music";
    /** 体感总能量 */
    public volatile float motionEnergy = 0f;
    /** 体感 X 分量 */
    public volatile float motionX = 0f;
    /** 体感 Y 分量 */
    public volatile float motionY = 0f;
    /** 体感抖动程度 */
    public volatile float motionJitter = 0f;
    /** 车辆/摇动活跃 */
    public volatile boolean vehicleActive = false;

    /** 当前前台应用包名 */
    public volatile String foregroundPkg = null;

    // --- 键盘 ---
    /** 输入法是否可见 */
    public volatile boolean keyboardVisible = false;
    /** 键盘高度(px) */
    public volatile int keyboardHeightPx = 0;

    // --- 预设 ---
    /** 光效预设 */
    public volatile String mode = "auto";

    // --- 当前媒体歌词 ---
    /** 当前播放的歌曲名（无媒体会话时为 null） */
    public volatile String title = null;
    /** 当前播放的歌手（无则 null） */
    public volatile String artist = null;
    /** 当前句与下一句歌词，无法读取则为 null */
    public volatile String lyricNow = null;
    /**
     * The three lyric lines are written one after another, so a reader may see a mix of old and
     * new lines. lyricReady is true only when lyricNow is non-null.
     */
    public volatile String lyricNext = null;
    /** 上一句歌词 */
    public volatile String lyricPrev = null;
    /** 是否已捕获到歌词 */
    public volatile boolean lyricReady = false;

    public BeatState() {}
}
