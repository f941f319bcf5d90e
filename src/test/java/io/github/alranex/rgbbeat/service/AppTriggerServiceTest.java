package io.github.alranex.rgbbeat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import io.github.alranex.rgbbeat.data.Prefs;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTriggerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static AccessibilityEvent windowOf(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        return e;
    }

    @Test
    public void chosenAppInFrontStartsBeatService() {
        Prefs prefs = new Prefs(app);
        prefs.sp().edit().putBoolean("app_trigger_enabled", true).commit();
        prefs.saveTriggerApps(Collections.singleton("com.example.player"));
        AppTriggerService svc = Robolectric.buildService(AppTriggerService.class).create().get();
        svc.onAccessibilityEvent(windowOf("com.example.player"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeatService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void otherAppOrDisabledTriggerStartsNothing() {
        AppTriggerService svc = Robolectric.buildService(AppTriggerService.class).create().get();
        svc.onAccessibilityEvent(windowOf("com.example.player"));
        assertNull(shadowOf(app).getNextStartedService());
        new Prefs(app).sp().edit().putBoolean("carsick_enabled", false).commit();
        svc.onAccessibilityEvent(windowOf("com.autonavi.minimap"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
