/*
 * Resolves an effect option string to one of COUNT content indices; the three named effects map to
 * fixed indices while cycle, null or unknown options advance from the current index.
 */
package io.github.alranex.rgbbeat.core;

/** 光效候选 + 选中解析（无 Android 依赖）。 */
public final class EffectPicker {
    public static final int COUNT = 3;
    public static final String CYCLE = "cycle";
    public static final String ORBIT = "orbit";
    public static final String OCEAN = "ocean";
    public static final String PHOENIX = "phoenix";

    public static final String[] VALUES = {CYCLE, ORBIT, OCEAN, PHOENIX};

    private EffectPicker() {}

    /** @return 渲染用内容 index：具体项直接映射；cycle 按 {@code current} 推进到下一项。 */
    public static int resolve(String option, int current) {
        if (ORBIT.equals(option)) return 0;
        if (OCEAN.equals(option)) return 1;
        if (PHOENIX.equals(option)) return 2;
        // CYCLE / null / 未知 → 轮播
        int n = (current + 1) % COUNT;
        return n < 0 ? n + COUNT : n;
    }

    /** null/未知选项归一 cycle（默认轮播）。 */
    public static String normalize(String opt) {
        if (opt == null) return CYCLE;
        for (String v : VALUES) if (v.equals(opt)) return opt;
        return CYCLE;
    }
}
