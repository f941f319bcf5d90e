/*
 * Shows the app's settings screen. The activity migrates stored settings first, then places the
 * fragment in the content view. The fragment ties its preference tree to the private Prefs file
 * and makes three entries open the app picker in trigger or blacklist mode or request a highlight
 * preview. While the fragment is resumed, it sends every setting change to the running service.
 */
package io.github.alranex.rgbbeat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import io.github.alranex.rgbbeat.R;
import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.service.BeatService;

public class SettingsActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 迁移旧版设置
        Prefs.migrateLegacy(this);
        // replace drops any fragment already in the content view, so a recreated activity does not
        // end up with two settings fragments stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        // 设置变更时通知服务重新应用配置
        private final SharedPreferences.OnSharedPreferenceChangeListener listener =
                (sp, key) -> {
                    // This is null when the service is not running, in which case the change is
                    // only written to storage.
                    BeatService svc = BeatService.instance();
                    if (svc != null) svc.applyPrefs();
                };

        @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The file name must be set before inflation so the preferences read and write the
            // Prefs file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(Prefs.NAME);
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // findPreference returns null when the XML lacks the key, so each click listener is
            // only attached when the entry exists.
            Preference pick = findPreference("pick_apps");
            if (pick != null) pick.setOnPreferenceClickListener(p -> {
                // The mode extra tells the picker which list this entry edits.
                startActivity(new Intent(getActivity(), AppPickActivity.class).putExtra("mode", "trigger"));
                return true;
            });
            Preference blk = findPreference("pick_music_blacklist");
            if (blk != null) blk.setOnPreferenceClickListener(p -> {
                startActivity(new Intent(getActivity(), AppPickActivity.class).putExtra("mode", "blacklist"));
                return true;
            });
            Preference prev = findPreference("preview_highlight");
            if (prev != null) prev.setOnPreferenceClickListener(p -> {
                BeatService svc = BeatService.instance();
                if (svc == null) {
                    Toast.makeText(getContext(), R.string.toast_preview_need_service, Toast.LENGTH_SHORT).show();
                } else {
                    svc.previewHighlight(-1);
                }
                return true;
            });
        }

        @Override public void onResume() {
            super.onResume();
            // SharedPreferences holds change listeners only weakly, so keeping the listener in a
            // field keeps it alive while registered.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
        }

        @Override public void onPause() {
            // The listener is removed before super.onPause, so no changes are forwarded while the
            // screen is paused.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
            super.onPause();
        }
    }
}
