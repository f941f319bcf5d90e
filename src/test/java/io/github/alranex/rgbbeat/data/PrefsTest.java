package io.github.alranex.rgbbeat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void legacyMigrationCopiesMissingKeysOnly() {
        file(app.getPackageName() + "_preferences").edit()
                .putInt("brightness", 90).putString("mode", "rainbow")
                .putBoolean("__internal", true).commit();
        file(Prefs.NAME).edit().putString("mode", "auto").commit();
        Prefs.migrateLegacy(app);
        Prefs prefs = new Prefs(app);
        assertEquals(90, prefs.brightness());
        assertEquals("auto", prefs.mode());
        assertFalse(prefs.sp().contains("__internal"));
        // once migrated, later legacy values are not copied again
        file(app.getPackageName() + "_preferences").edit().putInt("speed", 7).commit();
        Prefs.migrateLegacy(app);
        assertEquals(40f, prefs.speed(), 0f);
    }

    @Test
    public void heartTintBecomesWhitepinkOnce() {
        file(Prefs.NAME).edit().putString("highlight_tint", "heart").commit();
        assertEquals("whitepink", new Prefs(app).highlightTint());
        file(Prefs.NAME).edit().putString("highlight_tint", "heart").commit();
        assertEquals("heart", new Prefs(app).highlightTint());
    }

    @Test
    public void defaultsAndCarsickList() {
        Prefs prefs = new Prefs(app);
        assertEquals(2.0f, prefs.sensitivity(), 0f);
        assertEquals("fusion", prefs.dataMode());
        assertTrue(prefs.autoStart());
        assertTrue(Prefs.isCarsickApp("com.autonavi.minimap"));
        assertFalse(Prefs.isCarsickApp("com.example.player"));
        assertFalse(Prefs.isCarsickApp(null));
    }
}
