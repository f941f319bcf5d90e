/*
 * Stand-in for the Compose flow row: children are laid out left to right and wrap to the next line
 * when the width runs out, with the arrangement's gap between them.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class FlowLayoutKt {
    public static void flowRow(Object modifier, SpacedAligned arrangement, Object verticalArrangement, Object alignment,
                               int maxItemsInEachRow, int maxLines, ComposableContent content, Composer composer, int changed) {
        int gap = composer.dp(arrangement == null ? 0f : arrangement.spacing);
        FlowLayout flow = new FlowLayout(composer.context(), gap);
        composer.begin(flow);
        content.invoke(LayoutScope.INSTANCE, composer, 0);
        composer.end();
    }

    static final class FlowLayout extends ViewGroup {
        private final int gap;

        FlowLayout(Context context, int gap) {
            super(context);
            this.gap = gap;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
            int x = 0, y = 0, lineHeight = 0, widest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                        maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                    x = 0;
                    y += lineHeight + gap;
                    lineHeight = 0;
                }
                x += child.getMeasuredWidth() + gap;
                widest = Math.max(widest, x - gap);
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0, y = 0, lineHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x > 0 && x + child.getMeasuredWidth() > r - l) {
                    x = 0;
                    y += lineHeight + gap;
                    lineHeight = 0;
                }
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + gap;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
        }
    }
}
