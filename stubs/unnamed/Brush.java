/*
 * Stand-in for a Compose brush: a gradient over packed colours that becomes an Android shader for
 * a canvas of the given size. An infinite coordinate stands for the canvas edge.
 */
package unnamed;

import android.graphics.Shader;

import java.util.List;

public abstract class Brush {
    public final int[] colors;

    protected Brush(List colors) {
        this.colors = new int[colors.size()];
        for (int i = 0; i < this.colors.length; i++) this.colors[i] = ColorKt.toArgb(((Color) colors.get(i)).value);
    }

    public abstract Shader shader(float width, float height);

    static float x(long offset) {
        return Float.intBitsToFloat((int) (offset >> 32));
    }

    static float y(long offset) {
        return Float.intBitsToFloat((int) offset);
    }

    static float edge(float value, float size) {
        return Float.isInfinite(value) ? size : value;
    }
}
