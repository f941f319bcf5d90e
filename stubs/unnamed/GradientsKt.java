/*
 * Stand-in for Compose's gradient factories and HSV conversion.
 */
package unnamed;

import java.util.List;

public final class GradientsKt {
    /** Bits 1 and 2 of mask leave startY at the top and endY at the bottom of the canvas. */
    public static Brush verticalGradient(List colors, float startY, float endY, int mask) {
        if ((mask & 2) != 0) startY = 0f;
        if ((mask & 4) != 0) endY = Float.POSITIVE_INFINITY;
        return new LinearGradient(colors, 4294967295L & Float.floatToRawIntBits(startY),
                4294967295L & Float.floatToRawIntBits(endY));
    }

    /** One RGB component of an HSV colour: n is 5 for red, 3 for green, 1 for blue. */
    public static float hsvComponent(int n, float hue, float saturation, float value) {
        float k = (n + hue / 60f) % 6f;
        return value - saturation * value * Math.max(0f, Math.min(k, Math.min(4 - k, 1f)));
    }
}
