package io.github.alranex.rgbbeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import io.github.alranex.rgbbeat.engine.BeatState;
import io.github.alranex.rgbbeat.service.BeatService;
import io.github.alranex.rgbbeat.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app under Robolectric as the system would (boot, then the launcher's MainActivity, whose drawn screen is saved to target/main-screen.png) and prints its log; README's start command
 * runs it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        System.out.println("BOOT_COMPLETED started: " + start);
        BeatService svc = Robolectric.buildService(BeatService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        BeatState s = BeatService.liveState();
        System.out.println("running=" + BeatService.isRunningNow() + " foreground="
                + (shadowOf(svc).getLastForegroundNotification() != null)
                + " renderer=" + BeatService.getRenderer(svc).isRunning()
                + " energy=" + s.energy + " beats=" + s.beatSeq + " dataMode=" + s.dataMode);
        svc.onDestroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity: " + main.getWindow().getDecorView().findViewById(android.R.id.content)
                + " requested=" + java.util.Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                + " started=" + shadowOf(app).getNextStartedService());
        View screen = main.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity drawn to " + png.getAbsolutePath());
    }
}
