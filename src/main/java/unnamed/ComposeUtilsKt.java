/*
 * Shared helpers of the main screen's parts. restoreDrawState undoes a save of the canvas and puts the
 * draw size back; modulate scales value by base + range * t.
 */
package unnamed;

public final class ComposeUtilsKt {
    private ComposeUtilsKt() {}

    public static void restoreDrawState(DrawContext context, long size) {
        context.getCanvas().restore();
        context.setSize(size);
    }

    public static float modulate(float t, float base, float range, float value) {
        return DiagFormat.curve(t, base, range, value);
    }

    public static StringBuilder buildMessage(String a, float b, String c, float d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }
}
