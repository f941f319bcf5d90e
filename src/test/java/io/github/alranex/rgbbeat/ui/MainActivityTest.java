package io.github.alranex.rgbbeat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.content.pm.PackageManager;

import io.github.alranex.rgbbeat.service.BeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import unnamed.ComposeRootView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchRequestsMissingPermissionsOnceAndAutoStartsService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        assertTrue(a.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof ComposeRootView);
        assertEquals(0xE6FFFFFF, a.getWindow().getNavigationBarColor());
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);
        assertTrue(request.requestCode >= 65536);
        assertEquals(BeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(a.resultRegistry.launchedKeys.isEmpty());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        controller.pause().resume();
        assertSame(request, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsAreNotAskedAgainOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(request, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void autoStartOffLeavesServiceStopped() {
        app.getSharedPreferences("rgbbeat", 0).edit().putBoolean("auto_start", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static View shown(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    @Test
    public void shownSwitchReachesPrefsAndRunningServiceAndNavigationChangesPage() {
        ServiceController<BeatService> service = Robolectric.buildService(BeatService.class).create().startCommand(0, 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = app.getSharedPreferences("rgbbeat", 0);
        sp.edit().putString("mode", "orbit").commit();
        ViewGroup row = (ViewGroup) shown(a, "烟花 / 礼花动效").getParent().getParent();
        Switch fireworks = (Switch) row.getChildAt(1);
        assertTrue(fireworks.isChecked());
        fireworks.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.getBoolean("anim_enabled", true));
        assertEquals("orbit", BeatService.liveState().mode);
        assertFalse(((Switch) ((ViewGroup) shown(a, "烟花 / 礼花动效").getParent().getParent()).getChildAt(1)).isChecked());

        assertNull(shown(a, "光效色调"));
        shown(a, "光效").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(a, "光效色调"));
        assertNull(shown(a, "快捷开关"));
        service.destroy();
    }

    @Test
    public void chipSectionSelectsOneOption() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(a, "光效").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, "白里粉").isSelected());
        shown(a, "深海蓝").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("blue", app.getSharedPreferences("rgbbeat", 0).getString("highlight_tint", null));
        assertTrue(shown(a, "深海蓝").isSelected());
        assertFalse(shown(a, "白里粉").isSelected());
    }

    @Test(expected = IllegalStateException.class)
    public void launchingUnregisteredKeyFails() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        controller.get().resultRegistry.keyToRequestCode.clear();
        controller.resume();
    }
}
