package io.github.alranex.rgbbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import com.android.systemui.SystemUIApplication;

import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XposedInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDebounce() throws Exception {
        Field last = XposedInit.class.getDeclaredField("sLastLaunch");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    private static void load(String pkg) {
        XC_LoadPackage.LoadPackageParam lp = new XC_LoadPackage.LoadPackageParam();
        lp.packageName = pkg;
        lp.classLoader = SystemUIApplication.class.getClassLoader();
        new XposedInit().handleLoadPackage(lp);
    }

    @Test
    public void systemUiLoadStartsBeatServiceOnceThroughBothHooks() throws Throwable {
        load("com.android.settings");
        load("com.android.systemui");
        SystemUIApplication systemUi = new SystemUIApplication();
        XposedHelpers.callMethod(systemUi, "attachBaseContext", app);
        XposedHelpers.callMethod(systemUi, "onCreate");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName("io.github.alranex.rgbbeat", "io.github.alranex.rgbbeat.service.BeatService"),
                started.getComponent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failedStartPostsOneRetry() throws Throwable {
        int[] calls = {0};
        ContextWrapper failingOnce = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                if (calls[0]++ == 0) throw new IllegalStateException("not allowed yet");
                return super.startForegroundService(service);
            }
        };
        load("com.android.systemui");
        XposedHelpers.callMethod(new SystemUIApplication(), "attachBaseContext", failingOnce);
        assertEquals(1, calls[0]);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, calls[0]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, calls[0]);
        assertEquals("io.github.alranex.rgbbeat.service.BeatService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
