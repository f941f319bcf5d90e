package io.github.alranex.rgbbeat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import io.github.alranex.rgbbeat.R;
import io.github.alranex.rgbbeat.data.Prefs;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPickActivityTest {
    private static final String PLAYER = "com.example.player";
    private static final String MAP = "com.autonavi.minimap";

    @Before
    public void installApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[] {PLAYER, MAP}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkg;
            ri.nonLocalizedLabel = pkg.equals(PLAYER) ? "Player" : "Map";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);
        }
    }

    private static Activity open(String mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppPickActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(AppPickActivity.class, i).setup().get();
    }

    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<android.widget.TextView>findViewById(R.id.app_label)
                    .getText().toString().equals(label)) return i;
        }
        throw new AssertionError(label);
    }

    @Test
    public void tickedAppsAreSavedAsTriggers() {
        Activity a = open("trigger");
        ListView list = a.findViewById(R.id.app_list);
        list.performItemClick(null, indexOf(list, "Player"), 0);
        CheckBox check = list.getAdapter().getView(indexOf(list, "Player"), null, list).findViewById(R.id.app_check);
        assertTrue(check.isChecked());
        a.findViewById(R.id.btn_save).performClick();
        Prefs prefs = new Prefs(a);
        assertEquals(Collections.singleton(PLAYER), prefs.triggerApps());
        assertTrue(prefs.triggerEnabled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void triggerModeCannotToggleCarsickApps() {
        Activity a = open("trigger");
        ListView list = a.findViewById(R.id.app_list);
        CheckBox check = list.getAdapter().getView(indexOf(list, "Map"), null, list).findViewById(R.id.app_check);
        assertTrue(check.isChecked());
        assertFalse(check.isEnabled());
        list.performItemClick(null, indexOf(list, "Map"), 0);
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(new Prefs(a).triggerApps().isEmpty());
    }

    @Test
    public void blacklistModeEditsTheMusicBlacklist() {
        new Prefs(RuntimeEnvironment.getApplication()).saveMusicBlacklist(Collections.singleton(PLAYER));
        Activity a = open("blacklist");
        ListView list = a.findViewById(R.id.app_list);
        list.performItemClick(null, indexOf(list, "Player"), 0);
        list.performItemClick(null, indexOf(list, "Map"), 0);
        a.findViewById(R.id.btn_save).performClick();
        Prefs prefs = new Prefs(a);
        assertEquals(Collections.singleton(MAP), prefs.musicBlacklist());
        assertFalse(prefs.triggerEnabled());
    }
}
