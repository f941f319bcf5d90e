/*
 * Stand-in for Compose's linear gradient brush between two packed offsets.
 */
package unnamed;

import android.graphics.Shader;

import java.util.List;

public final class LinearGradient extends Brush {
    public final long start;
    public final long end;

    public LinearGradient(List colors, long start, long end) {
        super(colors);
        this.start = start;
        this.end = end;
    }

    @Override
    public Shader shader(float width, float height) {
        return new android.graphics.LinearGradient(edge(x(start), width), edge(y(start), height), edge(x(end), width), edge(y(end), height),
                colors, null, Shader.TileMode.CLAMP);
    }
}
