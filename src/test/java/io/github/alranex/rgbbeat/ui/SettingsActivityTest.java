package io.github.alranex.rgbbeat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.github.alranex.rgbbeat.R;
import io.github.alranex.rgbbeat.service.BeatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ServiceController<BeatService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private static View row(Activity a, String key) {
        return a.findViewById(android.R.id.content).findViewWithTag(key);
    }

    @Test
    public void changedPreferenceReachesRunningService() {
        service = Robolectric.buildService(BeatService.class).create().startCommand(0, 1);
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(a, "data_mode").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("music", a.getSharedPreferences("rgbbeat", 0).getString("data_mode", null));
        assertEquals("music", BeatService.liveState().dataMode);
    }

    @Test
    public void previewNeedsServiceAndPickRowsOpenAppPicker() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row(a, "preview_highlight").performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_preview_need_service),
                ShadowToast.getTextOfLatestToast());
        row(a, "pick_apps").performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AppPickActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("trigger", pick.getStringExtra("mode"));
        row(a, "pick_music_blacklist").performClick();
        assertEquals("blacklist", shadowOf(a).getNextStartedActivity().getStringExtra("mode"));
    }
}
