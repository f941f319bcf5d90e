/*
 * Stand-in for Compose's draw-state restore after a failed transform batch.
 */
package unnamed;

public final class DrawContextUtil {
    public static void restoreTransform(DrawContext context, long saveCount) {
        context.end();
        context.restore(saveCount);
    }
}
