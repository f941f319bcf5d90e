/*
 * Turns a style name into an effect index. resolve returns a fixed index for orbit, ocean or
 * phoenix, and otherwise steps on from the caller's last index. The class keeps no state, so the
 * caller must store each result and pass it back as lastEffect.
 */
package io.github.alranex.rgbbeat.render;

/**
 * Resolves the configured rhythm effect style into one of the procedural
 * effects. "cycle" alternates orbit -> ocean -> phoenix, a fixed style pins
 * that effect.
 */
public final class EffectPicker {

    public static final String CYCLE = "cycle";
    public static final String ORBIT = "orbit";
    public static final String OCEAN = "ocean";
    public static final String PHOENIX = "phoenix";

    public static final String[] VALUES = {CYCLE, ORBIT, OCEAN, PHOENIX};

    /**
     * Counts only the three real effects, because cycle picks among them rather than being one.
     */
    public static final int COUNT = 3;

    private EffectPicker() {
    }

    public static String normalize(String value) {
        if (value == null) {
            return CYCLE;
        }
        for (String valid : VALUES) {
            if (valid.equals(value)) {
                return value;
            }
        }
        return CYCLE;
    }

    /**
     * @return effect index 0..{@link #COUNT}-1. Any style other than a fixed
     * effect name advances round-robin from the last resolved index.
     */
    public static int resolve(String style, int lastEffect) {
        if (ORBIT.equals(style)) {
            return 0;
        }
        if (OCEAN.equals(style)) {
            return 1;
        }
        if (PHOENIX.equals(style)) {
            return 2;
        }
        // Java's % keeps the sign, so lastEffect -2 gives -1 % 3 = -1, which is corrected to 2;
        // lastEffect 2 wraps to 0.
        int next = (lastEffect + 1) % COUNT;
        return next < 0 ? next + COUNT : next;
    }
}
