package io.github.alranex.rgbbeat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;


import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.engine.BeatState;
import io.github.alranex.rgbbeat.render.LightOverlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BeatServiceTest {
    private ServiceController<BeatService> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void audioFramesBecomeBeatsAndDrawnLight() {
        ShadowSettings.setCanDrawOverlays(true);
        RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE)
                .edit().putString("audio_source", "mic").commit();
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short amp = reads.incrementAndGet() < 40 ? (short) 300 : (short) 20000;
                java.util.Arrays.fill(data, offset, offset + size, amp);
                try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return size;
            }
        });
        controller = Robolectric.buildService(BeatService.class).create().startCommand(0, 1);
        BeatService svc = controller.get();
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        assertTrue(BeatService.isRunningNow());

        BeatState state = BeatService.liveState();
        long deadline = System.currentTimeMillis() + 5000;
        while (state.beatSeq == 0 && System.currentTimeMillis() < deadline) Thread.yield();
        assertTrue("a loud frame after quiet ones is a beat", state.beatSeq > 0);
        assertTrue(state.energy > 0f);

        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = svc.getSystemService(WindowManager.class);
        ViewGroup root = (ViewGroup) ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().get(0);
        LightOverlayView view = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof LightOverlayView) view = (LightOverlayView) root.getChildAt(i);
        }
        assertNotNull(view);
        assertTrue(BeatService.getRenderer(svc).isRunning());
        view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 240, 480);
        Bitmap bmp = Bitmap.createBitmap(240, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        int lit = 0;
        for (int y = 0; y < 480; y += 4) {
            for (int x = 0; x < 240; x += 4) if (Color.alpha(bmp.getPixel(x, y)) > 0) lit++;
        }
        assertTrue("lit pixels " + lit, lit > 0);
    }

    @Test
    public void overlayComesUpOnceItsPermissionIsGranted() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(false);
        RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE)
                .edit().putString("audio_source", "mic").commit();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return size;
            }
        });
        controller = Robolectric.buildService(BeatService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(
                controller.get().getSystemService(WindowManager.class));
        assertTrue(wm.getViews().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        long deadline = System.currentTimeMillis() + 5000;
        while (wm.getViews().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("overlay shown on a later frame", !wm.getViews().isEmpty());
        assertTrue(BeatService.getRenderer(controller.get()).isRunning());
    }

    @Test
    public void overlayStaysOffWithoutPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        controller = Robolectric.buildService(BeatService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = controller.get().getSystemService(WindowManager.class);
        assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().isEmpty());
        assertTrue(!BeatService.getRenderer(controller.get()).isRunning());
    }
}
