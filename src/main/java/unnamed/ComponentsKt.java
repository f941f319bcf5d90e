/*
 * The main screen's shared controls: setting rows, chips, sliders, segmented rows, switches and
 * titled sections. Each emits plain views through the composer and hands user input to the given
 * callbacks.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

public final class ComponentsKt {
    static final int ACCENT = 0xFF7C4DFF;
    static final int CHIP = 0xFFE8E0F0;
    static final int TEXT = 0xFF1B1B1B;
    static final int TEXT_SECONDARY = 0xFF5F5A66;

    public static void settingRow(String title, String subtitle, Object icon, ComposableContent trailing,
                                  Composer composer, int changed, int defaults) {
        LinearLayout row = new LinearLayout(composer.context());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, composer.dp(6), 0, composer.dp(6));
        composer.begin(row);
        LinearLayout texts = new LinearLayout(composer.context());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        composer.begin(texts);
        composer.emit(text(composer, title, 16, TEXT, true));
        if (subtitle != null) composer.emit(text(composer, subtitle, 13, TEXT_SECONDARY, false));
        composer.end();
        if (trailing != null) trailing.invoke(LayoutScope.INSTANCE, composer, 0);
        composer.end();
    }

    public static void choiceChip(String label, boolean selected, Supplier onClick, Object modifier, Object icon,
                                  Composer composer, int changed) {
        TextView chip = text(composer, label, 14, selected ? 0xFFFFFFFF : TEXT, selected);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(composer.dp(16));
        shape.setColor(selected ? ACCENT : CHIP);
        chip.setBackground(shape);
        chip.setPadding(composer.dp(14), composer.dp(6), composer.dp(14), composer.dp(6));
        chip.setSelected(selected);
        chip.setOnClickListener(v -> onClick.invoke());
        composer.emit(chip);
    }

    /** The change and finish callbacks run when a drag ends; while it lasts only the label follows. */
    public static void sliderRow(String label, float value, FloatRange range, StateSetter valueLabel, StateSetter onChange,
                                 Object modifier, StateSetter onFinish, Object steps, Composer composer, int changed, int defaults) {
        LinearLayout column = new LinearLayout(composer.context());
        column.setOrientation(LinearLayout.VERTICAL);
        composer.begin(column);
        TextView title = text(composer, label + "  " + valueLabel.apply(value), 15, TEXT, false);
        composer.emit(title);
        SeekBar bar = new SeekBar(composer.context());
        bar.setMax(Math.round(range.endInclusive - range.start));
        bar.setProgress(Math.round(value - range.start));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                title.setText(label + "  " + valueLabel.apply(range.start + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float picked = range.start + seekBar.getProgress();
                onChange.apply(picked);
                onFinish.apply(picked);
            }
        });
        composer.emit(bar);
        composer.end();
    }

    public static void segmentedRow(List labels, int selectedIndex, StateSetter onSelect, Object modifier, Object colors,
                                    Composer composer, int changed) {
        LinearLayout row = new LinearLayout(composer.context());
        composer.begin(row);
        for (int i = 0; i < labels.size(); i++) {
            int index = i;
            choiceChip((String) labels.get(i), i == selectedIndex, () -> onSelect.apply(index), null, null, composer, 0);
        }
        composer.end();
    }

    public static void toggle(boolean checked, StateSetter onChange, Composer composer) {
        Switch control = new Switch(composer.context());
        control.setChecked(checked);
        control.setOnCheckedChangeListener((button, isChecked) -> onChange.apply(isChecked));
        composer.emit(control);
    }

    /** A card with a title over its content, which runs in a column. */
    public static void section(String title, ComposableContent content, Composer composer) {
        LinearLayout card = new LinearLayout(composer.context());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(composer.dp(16));
        shape.setColor(0xFFF6F2FA);
        card.setBackground(shape);
        card.setPadding(composer.dp(16), composer.dp(12), composer.dp(16), composer.dp(12));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = composer.dp(12);
        card.setLayoutParams(params);
        composer.begin(card);
        composer.emit(text(composer, title, 18, TEXT, true));
        content.invoke(ComposableReceiver.INSTANCE, composer, 0);
        composer.end();
    }

    static TextView text(Composer composer, String value, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(composer.context());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }
}
