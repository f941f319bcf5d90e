/*
 * Stand-in for Compose's Canvas: a node that runs the draw lambda over a DrawScope whenever the
 * view draws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public final class CanvasKt {
    public static void canvas(Modifier modifier, DrawLambda draw, Composer composer, int changed) {
        View node = new DrawNode(composer.context(), draw);
        node.setLayoutParams(new ViewGroup.LayoutParams(
                modifier.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : composer.dp(modifier.width),
                modifier.height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : composer.dp(modifier.height)));
        composer.emit(node);
    }

    static final class DrawNode extends View {
        private final DrawLambda draw;

        DrawNode(Context context, DrawLambda draw) {
            super(context);
            this.draw = draw;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            draw.apply(new DrawScopeCanvas(canvas, getWidth(), getHeight()));
        }
    }
}
