/*
 * Text span that copies a DrawStyle onto a TextPaint. FillStyle sets FILL. A StrokeStyle sets
 * STROKE along with its width, miter, join and cap. Any other style is passed to
 * ErrorHandler.noWhenBranchMatched.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class DrawStyleSpan extends CharacterStyle implements UpdateAppearance {
    public final DrawStyle drawStyle;

    public DrawStyleSpan(DrawStyle drawStyle) {
        this.drawStyle = drawStyle;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // A null paint is ignored rather than dereferenced.
        if (textPaint == null) {
            return;
        }
        DrawStyle drawStyle = this.drawStyle;
        if (ComposeCollections.areEqual(drawStyle, FillStyle.INSTANCE)) {
            textPaint.setStyle(Paint.Style.FILL);
            return;
        }
        if (drawStyle instanceof StrokeStyle) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(((StrokeStyle) drawStyle).width);
            textPaint.setStrokeMiter(((StrokeStyle) drawStyle).miter);
            int joinType = ((StrokeStyle) drawStyle).join;
            // Join codes 0, 1 and 2 map to MITER, ROUND and BEVEL; any other code, such as 5,
            // falls back to MITER.
            Paint.Join join = joinType == 0 ? Paint.Join.MITER : joinType == 1 ? Paint.Join.ROUND : joinType == 2 ? Paint.Join.BEVEL : Paint.Join.MITER;
            textPaint.setStrokeJoin(join);
            int capType = ((StrokeStyle) drawStyle).cap;
            // Cap codes 0, 1 and 2 map to BUTT, ROUND and SQUARE; any other code falls back to
            // BUTT.
            Paint.Cap cap = capType == 0 ? Paint.Cap.BUTT : capType == 1 ? Paint.Cap.ROUND : capType == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
            textPaint.setStrokeCap(cap);
            // Clearing the path effect keeps an effect set earlier on the same paint from changing
            // the stroke.
            textPaint.setPathEffect(null);
            return;
        }
        ErrorHandler.noWhenBranchMatched();
    }
}
