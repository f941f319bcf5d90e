package io.github.alranex.rgbbeat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashGuardTest {
    @Test
    public void crashTimeFromBeforeARebootStartsANewCountAndThreeCloseCrashesEnterSafeMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences(Prefs.NAME, 0);
        // Two crashes stored at five hours of uptime; the device has rebooted since.
        sp.edit().putInt("crash_count", 2).putLong("crash_last_ms", SystemClock.elapsedRealtime() + 5 * 3600_000L).commit();
        Field installed = CrashGuard.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.setBoolean(null, false);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            CrashGuard.install(app);
            Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();
            guard.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals(1, sp.getInt("crash_count", 0));
            assertFalse(CrashGuard.isSafeMode(app));
            guard.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            guard.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(CrashGuard.isSafeMode(app));
        assertFalse(sp.getBoolean("particle_mode", true));
    }
}
