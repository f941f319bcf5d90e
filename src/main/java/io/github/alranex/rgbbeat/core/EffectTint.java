/*
 * Maps tint keys to fixed 0xRRGGBB colors and to normalized RGB plus an on/off flag for rendering;
 * every lookup normalizes first, so null or unknown keys get the white-pink default, and none is
 * carried as a -1 sentinel through colorOf into resolve.
 */
package io.github.alranex.rgbbeat.core;

/**
 * 光效染色色轮 —— 九个固定色值；"none" 不染色。
 * 默认 whitepink。
 */
public final class EffectTint {
    public static final String WHITE_PINK = "whitepink"; // 白粉（默认）
    public static final String HEART = "heart";          // 桃粉
    public static final String VIOLET = "violet";        // 紫
    public static final String CYAN = "cyan";            // 青
    public static final String BLUE = "blue";            // 蓝
    public static final String ORANGE = "orange";        // 橙
    public static final String GREEN = "green";          // 绿
    public static final String RED = "red";              // 红
    public static final String NONE = "none";            // 无 —— 不染色

    public static final String DEFAULT = WHITE_PINK;

    public static final String[] VALUES = {
            WHITE_PINK, HEART, VIOLET, CYAN, BLUE, ORANGE, GREEN, RED, NONE
    };

    private EffectTint() {}

    /** null/未知归一回默认白粉。 */
    public static String normalize(String key) {
        if (key == null) return DEFAULT;
        for (String v : VALUES) {
            if (v.equals(key)) return key;
        }
        return DEFAULT;
    }

    /** @return 0xRRGGBB 色值；none 返回 -1（哨兵，调用方据此识别"不染色"）。 */
    public static int colorOf(String key) {
        // Switching on the normalized key avoids the NullPointerException a switch on a null
        // string would throw; -1 cannot collide with a color because every other value fits in 24
        // bits and is positive.
        switch (normalize(key)) {
            case HEART:  return 0xFF29B7;   // 桃粉
            case VIOLET: return 0xB92EFF;   // 紫
            case CYAN:   return 0x29DBFF;   // 青
            case BLUE:   return 0x294DFF;   // 蓝
            case ORANGE: return 0xFF9429;   // 橙
            case GREEN:  return 0x29FF29;   // 绿
            case RED:    return 0xFF2A2A;   // 红
            case NONE:   return -1;         // 不染色哨兵
            case WHITE_PINK:
            default:     return 0xFFB7D8;   // 白粉
        }
    }

    /** @return 归一 RGB 三元 + a（1=染色，0=不染/none）。 */
    public static float[] resolve(String key) {
        int c = colorOf(key);
        // None yields a neutral white multiplier with flag 0 rather than a color.
        if (c < 0) return new float[]{1f, 1f, 1f, 0f};   // none：不染
        // Example: HEART 0xFF29B7 splits into 255, 41, 183 and becomes 1, about 0.161, about
        // 0.718.
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, 1f};
    }
}
