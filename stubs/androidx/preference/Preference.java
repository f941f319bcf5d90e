/*
 * Stand-in for androidx.preference's Preference. One class covers the element kinds the app's
 * preferences.xml uses: Preference (a clickable row), SwitchPreferenceCompat (a boolean),
 * ListPreference (a string picked from entryValues) and SeekBarPreference (an int), plus
 * PreferenceCategory headers. Each makes a plain view bound to its key in the SharedPreferences;
 * the view's tag is the key.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

public class Preference {
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    final String kind;
    final String key;
    final CharSequence title;
    final CharSequence summary;
    CharSequence[] entries;
    CharSequence[] entryValues;
    String defaultString;
    boolean defaultBoolean;
    int defaultInt;
    int min;
    int max = 100;
    private OnPreferenceClickListener clickListener;

    Preference(String kind, String key, CharSequence title, CharSequence summary) {
        this.kind = kind;
        this.key = key;
        this.title = title;
        this.summary = summary;
    }

    public String getKey() { return key; }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }

    boolean performClick() {
        return clickListener != null && clickListener.onPreferenceClick(this);
    }

    View createView(Context ctx, SharedPreferences sp) {
        TextView titleView = new TextView(ctx);
        titleView.setText(title);
        if ("PreferenceCategory".equals(kind)) {
            titleView.setPadding(32, 40, 32, 8);
            return titleView;
        }
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 16, 32, 16);
        row.setTag(key);
        row.addView(titleView);
        TextView summaryView = new TextView(ctx);
        summaryView.setText(summary);
        row.addView(summaryView);
        switch (kind) {
            case "SwitchPreferenceCompat": {
                Switch sw = new Switch(ctx);
                sw.setChecked(sp.getBoolean(key, defaultBoolean));
                sw.setOnCheckedChangeListener((b, on) -> {
                    if (!performClick()) sp.edit().putBoolean(key, on).apply();
                });
                row.addView(sw);
                row.setOnClickListener(v -> sw.toggle());
                break;
            }
            case "SeekBarPreference": {
                SeekBar bar = new SeekBar(ctx);
                bar.setMax(max - min);
                bar.setProgress(sp.getInt(key, defaultInt) - min);
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                        if (fromUser) sp.edit().putInt(key, progress + min).apply();
                    }
                    @Override public void onStartTrackingTouch(SeekBar s) {}
                    @Override public void onStopTrackingTouch(SeekBar s) {}
                });
                row.addView(bar);
                break;
            }
            case "ListPreference":
                row.setOnClickListener(v -> {
                    if (performClick()) return;
                    int checked = Arrays.asList(entryValues).indexOf(sp.getString(key, defaultString));
                    new AlertDialog.Builder(ctx).setTitle(title)
                            .setSingleChoiceItems(entries, checked, (d, which) -> {
                                sp.edit().putString(key, entryValues[which].toString()).apply();
                                d.dismiss();
                            }).show();
                });
                break;
            default:
                row.setOnClickListener(v -> performClick());
                break;
        }
        return row;
    }
}
