/*
 * Stand-in for Compose's radial gradient brush around a packed centre.
 */
package unnamed;

import android.graphics.Shader;

import java.util.List;

public final class RadialGradient extends Brush {
    public final long center;
    public final float radius;

    public RadialGradient(List colors, long center, float radius) {
        super(colors);
        this.center = center;
        this.radius = radius;
    }

    @Override
    public Shader shader(float width, float height) {
        return new android.graphics.RadialGradient(x(center), y(center), Math.max(radius, 0.01f), colors, null, Shader.TileMode.CLAMP);
    }
}
