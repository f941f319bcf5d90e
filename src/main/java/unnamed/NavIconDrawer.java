/*
 * Draws one of three stroked icons on a canvas in the given colour, chosen by the style's ordinal,
 * with `amount` thickening the strokes. Ordinal 0 draws a peaked line over an open-topped box,
 * ordinal 1 five vertical bars, and ordinal 2 a circle with a vertical line and a small dot above
 * it. Any other ordinal goes to `ErrorHandler.unreachable` and returns null. All positions are
 * fractions of the canvas width and height, so each icon scales with the canvas.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public final class NavIconDrawer implements DrawLambda {
   public final float amount;
   public final NavIcon style;
   public final long color;

   public NavIconDrawer(float amount, NavIcon style, long color) {
      this.amount = amount;
      this.style = style;
      this.color = color;
   }

   @Override
   public final Object apply(Object input) {
      DrawScopeCanvas canvas = (DrawScopeCanvas) input;
      Objects.requireNonNull(canvas);
      // The size is packed as two float bit patterns: width in the high half, height in the low half
      float width = Float.intBitsToFloat((int) (canvas.size() >> 32));
      float height = Float.intBitsToFloat((int) (canvas.size() & 0xffffffffL));
      float amount = this.amount;
      // The stroke width blends linearly from 1.4 at `amount` 0 to 2.3 at `amount` 1, so 0.5 gives
      // 1.85.
      float strokeWidth = 2.3F * amount + (1.0F - amount) * 1.4F;
      int ordinal = this.style.ordinal();
      long color = this.color;
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               ErrorHandler.unreachable();
               return null;
            }
            float centerX = width * 0.5F;
            float centerY = height * 0.5F;
            float radius = width * 0.33F;
            // Offsets pack x's float bits into the high 32 bits and y's into the low 32, the same
            // layout the canvas size uses. The 0xffffffffL mask keeps a y with its sign bit set
            // from filling the high half.
            DrawScopeCanvas.drawCircle(canvas, color, radius,
                  (long) Float.floatToRawIntBits(centerX) << 32 | Float.floatToRawIntBits(centerY) & 0xffffffffL,
                  new StrokeStyle(strokeWidth, 0.0F, 0, 0, 30), 104);
            // The line's alpha factor runs from 0.45 at `amount` 0 to 1.0 at `amount` 1.
            long lineColor = Color.copyWithAlpha(amount * 0.55F + 0.45F, color);
            // The line spans 0.6 radius above and below the centre. The dot drawn next sits 0.62
            // radius above the centre, just past the line's top end, with radius 0.75 of the
            // stroke width.
            float halfLine = 0.6F * radius;
            long lineStart = (long) Float.floatToRawIntBits(centerX) << 32 | Float.floatToRawIntBits(centerY - halfLine) & 0xffffffffL;
            long lineEndX = Float.floatToRawIntBits(centerX);
            DrawScopeCanvas.drawLine(canvas, lineColor, lineStart, Float.floatToRawIntBits(halfLine + centerY) & 0xffffffffL | lineEndX << 32,
                  strokeWidth, 480);
            long dotX = Float.floatToRawIntBits(centerX);
            DrawScopeCanvas.drawCircle(canvas, color, strokeWidth * 0.75F,
                  Float.floatToRawIntBits(centerY - radius * 0.62F) & 0xffffffffL | dotX << 32, null, 120);
         } else {
            // The fixed relative bar heights give one bar per entry, five in all. Each bar's index
            // sets its position across the width.
            Iterator iterator = ComposeCollections.listOf(new Float[]{0.28F, 0.52F, 0.78F, 0.46F, 0.66F}).iterator();
            int index = 0;
            while (iterator.hasNext()) {
               Object item = iterator.next();
               int nextIndex = index + 1;
               // `index` can only go negative through int overflow, which `throwIndexOverflow`
               // reports.
               if (index < 0) {
                  ComposeCollections.throwIndexOverflow();
                  throw null;
               }
               float barScale = ((Number) item).floatValue();
               float x = SharedHelpers.scaled(index, 0.19F, 0.1F, width);
               float halfBar = SharedHelpers.scaled(amount, 0.1F, 0.28F, barScale * height);
               float centerY = height * 0.5F;
               // Each bar is a vertical line centred at half height, extending `halfBar` both
               // above and below.
               DrawScopeCanvas.drawLine(canvas, color,
                     (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(centerY - halfBar) & 0xffffffffL,
                     (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(centerY + halfBar) & 0xffffffffL, strokeWidth,
                     480);
               index = nextIndex;
            }
         }
      } else {
         Path top = PathKt.newPath();
         // The peaked line runs from 8% to 92% of the width at 46% height, with its apex at the
         // middle and 10% of the height.
         float topBaseY = 0.46F * height;
         top.moveTo(width * 0.08F, topBaseY);
         top.lineTo(width * 0.5F, 0.1F * height);
         top.lineTo(width * 0.92F, topBaseY);
         DrawScopeCanvas.drawPath(canvas, top, color, new StrokeStyle(strokeWidth, 0.0F, 1, 0, 26), 52);
         // The walls path leaves the top open: down the left side at 18% width, across the floor
         // at 90% height, then up the right side at 82% width.
         Path walls = PathKt.newPath();
         float leftX = width * 0.18F;
         float wallTopY = 0.44F * height;
         walls.moveTo(leftX, wallTopY);
         float floorY = height * 0.9F;
         walls.lineTo(leftX, floorY);
         float rightX = width * 0.82F;
         walls.lineTo(rightX, floorY);
         walls.lineTo(rightX, wallTopY);
         DrawScopeCanvas.drawPath(canvas, walls, color, new StrokeStyle(strokeWidth, 0.0F, 1, 0, 26), 52);
      }
      return Unit.INSTANCE;
   }
}
