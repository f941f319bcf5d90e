package io.github.alranex.rgbbeat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import io.github.alranex.rgbbeat.service.BeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
    public void autoStartOffLeavesServiceStopped() {
        app.getSharedPreferences("rgbbeat", 0).edit().putBoolean("auto_start", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test(expected = IllegalStateException.class)
    public void launchingUnregisteredKeyFails() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        controller.get().resultRegistry.keyToRequestCode.clear();
        controller.resume();
    }
}
