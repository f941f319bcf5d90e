/*
 * Lets the user tick launcher apps in one of two modes, picked by the "mode" intent extra: trigger
 * apps or the music blacklist. onCreate seeds the selected set from the matching Prefs list, fills
 * the app list with loadApps and binds AppAdapter, which reads the app list, selected set and mode
 * on every row draw. Row taps toggle a package in the selected set; the save button writes that
 * set back to Prefs for the current mode and closes the screen. In trigger mode, packages for
 * which Prefs.isCarsickApp is true are shown checked and locked.
 */
package io.github.alranex.rgbbeat.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.alranex.rgbbeat.R;
import io.github.alranex.rgbbeat.data.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppPickActivity extends AppCompatActivity {

    private static final String MODE_TRIGGER = "trigger";
    private static final String MODE_BLACKLIST = "blacklist";
    private static final String EXTRA_MODE = "mode";
    /**
     * A value other than the two constants loads and saves the trigger list, but without the
     * carsick-app lock, because that check tests for MODE_TRIGGER exactly.
     */
    private String mode = MODE_TRIGGER;

    /**
     * One list row, filled once in loadApps.
     */
    private static class AppItem {
        String pkg;
        CharSequence label;
        Drawable icon;
    }

    private final List<AppItem> apps = new ArrayList<>();
    private Prefs prefs;
    private AppAdapter adapter;
    /**
     * Package names currently ticked; changes live only here until save, so leaving without saving
     * discards them.
     */
    private final Set<String> selected = new HashSet<>();

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        mode = getIntent().getStringExtra(EXTRA_MODE);
        if (mode == null) mode = MODE_TRIGGER;
        prefs = new Prefs(this);
        selected.clear();
        if (MODE_BLACKLIST.equals(mode)) {
            selected.addAll(prefs.musicBlacklist());
        } else {
            selected.addAll(prefs.triggerApps());
        }

        setContentView(R.layout.activity_app_pick);
        // Must run before the adapter is attached so the list shows its full count from the start.
        loadApps();

        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(MODE_BLACKLIST.equals(mode) ? "\u97f3\u4e50\u8bc6\u522b\u9ed1\u540d\u5355" : "\u9009\u62e9\u89e6\u53d1\u5e94\u7528");
        }

        ListView lv = findViewById(R.id.app_list);
        adapter = new AppAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, pos, id) -> {
            // The position maps straight into the app list because the adapter serves rows in that
            // same order.
            AppItem a = apps.get(pos);
            // The adapter always shows these apps as checked, so a tap is refused with a toast
            // instead of changing the selected set.
            if (MODE_TRIGGER.equals(mode) && Prefs.isCarsickApp(a.pkg)) {
                Toast.makeText(this, "\u7cfb\u7edf\u63a8\u8350\u5e94\u7528\uff0c\u6253\u5f00\u5373\u81ea\u52a8\u8bc6\u522b\uff0c\u65e0\u9700\u52fe\u9009", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selected.contains(a.pkg)) selected.remove(a.pkg); else selected.add(a.pkg);
            // Redraws the rows so the checkbox reflects the toggled state.
            adapter.notifyDataSetChanged();
        });

        Button save = findViewById(R.id.btn_save);
        save.setOnClickListener(v -> {
            if (MODE_BLACKLIST.equals(mode)) {
                prefs.saveMusicBlacklist(selected);
                Toast.makeText(this, "\u5df2\u4fdd\u5b58 " + selected.size() + " \u4e2a\u9ed1\u540d\u5355\u5e94\u7528", Toast.LENGTH_SHORT).show();
            } else {
                // Saving in trigger mode also switches on this flag, even when the set is empty.
                prefs.sp().edit().putBoolean("app_trigger_enabled", true).apply();
                prefs.saveTriggerApps(selected);
                Toast.makeText(this, "\u5df2\u4fdd\u5b58 " + selected.size() + " \u4e2a\u89e6\u53d1\u5e94\u7528", Toast.LENGTH_SHORT).show();
            }
            finish();
        });
    }

    /**
     * Queries every activity that answers MAIN with the LAUNCHER category; an app with several
     * launcher entries comes back several times. Entries whose label or icon fail to load are
     * skipped.
     */
    private void loadApps() {
        apps.clear();
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(main, 0);
        for (ResolveInfo ri : list) {
            try {
                String pkg = ri.activityInfo.packageName;
                AppItem a = new AppItem();
                a.pkg = pkg;
                a.label = ri.loadLabel(pm);
                a.icon = ri.loadIcon(pm);
                apps.add(a);
            } catch (Throwable ignored) {}
        }
        // Keeps only the first entry per package in query order, so two launcher entries for one
        // package become one row.
        Set<String> seen = new HashSet<>();
        List<AppItem> uniq = new ArrayList<>();
        for (AppItem a : apps) if (seen.add(a.pkg)) uniq.add(a);
        apps.clear();
        apps.addAll(uniq);
        // Sorts by label ignoring case; String.valueOf turns a null label into the text "null"
        // rather than throwing.
        Collections.sort(apps, (x, y) -> String.valueOf(x.label).compareToIgnoreCase(String.valueOf(y.label)));
    }

    private final class AppAdapter extends BaseAdapter {
        @Override public int getCount() { return apps.size(); }
        @Override public Object getItem(int i) { return apps.get(i); }
        @Override public long getItemId(int i) { return i; }
        @Override public View getView(int i, View cv, ViewGroup parent) {
            // Recycled views are reused; every field is set on each call so a reused row carries
            // no state from a previous app.
            if (cv == null) cv = LayoutInflater.from(AppPickActivity.this)
                    .inflate(R.layout.item_app_pick, parent, false);
            AppItem a = apps.get(i);
            ((ImageView) cv.findViewById(R.id.app_icon)).setImageDrawable(a.icon);
            ((TextView) cv.findViewById(R.id.app_label)).setText(a.label);
            ((TextView) cv.findViewById(R.id.app_pkg)).setText(a.pkg);
            boolean rec = MODE_TRIGGER.equals(mode) && Prefs.isCarsickApp(a.pkg);
            TextView tvRec = cv.findViewById(R.id.app_recommend);
            tvRec.setVisibility(rec ? View.VISIBLE : View.GONE);
            CheckBox cb = cv.findViewById(R.id.app_check);
            // The row click listener handles taps, so the checkbox only displays state derived
            // from the selected set and the recommended flag.
            cb.setClickable(false);
            cb.setEnabled(!rec);
            // Recommended apps show as checked without being added to the selected set, so saving
            // does not add them to the stored list.
            cb.setChecked(rec || selected.contains(a.pkg));
            return cv;
        }
    }
}
