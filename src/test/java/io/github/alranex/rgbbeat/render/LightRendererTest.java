package io.github.alranex.rgbbeat.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.engine.BeatState;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightRendererTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Alpha of the bottom keyboard band in the frame drawn 450 ms on, as the firework bursts. */
    private static int bandAlpha(Consumer<Canvas> draw) {
        draw.accept(new Canvas(Bitmap.createBitmap(240, 480, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        Bitmap frame = Bitmap.createBitmap(240, 480, Bitmap.Config.ARGB_8888);
        draw.accept(new Canvas(frame));
        return Color.alpha(frame.getPixel(120, 476));
    }

    @Test
    public void fireworkTitleLeavesLaterBandsAtFullStrength() {
        app.getSharedPreferences(Prefs.NAME, 0).edit().putBoolean("highlight_enabled", false).commit();
        int[] render = new int[2], core = new int[2];
        for (int titled = 0; titled < 2; titled++) {
            BeatState s = new BeatState();
            s.mode = "keyboard"; s.keyboardVisible = true; s.keyboardHeightPx = 200; s.energy = 0.5f;
            s.title = titled == 1 ? "Song" : null;
            LightRenderer r = new LightRenderer(app, s, new Prefs(app));
            render[titled] = bandAlpha(c -> r.draw(c, 240, 480));
            io.github.alranex.rgbbeat.core.BeatState cs = new io.github.alranex.rgbbeat.core.BeatState();
            cs.mode = "keyboard"; cs.keyboardVisible = true; cs.keyboardHeightPx = 200; cs.energy = 0.5f;
            cs.title = s.title;
            io.github.alranex.rgbbeat.core.LightRenderer cr = new io.github.alranex.rgbbeat.core.LightRenderer(
                    app, cs, new io.github.alranex.rgbbeat.core.Prefs(app));
            core[titled] = bandAlpha(c -> cr.draw(c, 240, 480));
        }
        assertTrue(render[0] > 10 && core[0] > 10);
        assertEquals(render[0], render[1], 2);
        assertEquals(core[0], core[1], 2);
    }
}
