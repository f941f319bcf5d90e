package io.github.alranex.rgbbeat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.github.alranex.rgbbeat.data.Prefs;

import unnamed.DrawScopeCanvas;
import unnamed.NavIconDrawer;
import unnamed.NavIcon;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenDrawingTest {
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void drawNodes(View view, List<View> out) {
        if (view.getClass().getSimpleName().equals("DrawNode")) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drawNodes(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static int painted(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
        }
        return count;
    }

    @Test
    public void screenDrawsSceneIconsAndIndicators() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = a.getWindow().getDecorView();
        Bitmap screen = draw(decor);
        int corner = screen.getPixel(2, screen.getHeight() / 2);
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 0x50 && Color.green(corner) < 0x50 && Color.blue(corner) < 0x50);

        List<View> nodes = new ArrayList<>();
        drawNodes(decor, nodes);
        assertEquals(7, nodes.size());
        for (View node : nodes) assertTrue(node.getWidth() > 0 && painted(draw(node)) > 0);
    }

    @Test
    public void sceneSeamIsTintedByTheChosenLightHue() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, 0).edit().putFloat("light_color_hue", 120f).commit();
        List<View> nodes = new ArrayList<>();
        drawNodes(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView(), nodes);
        Bitmap scene = draw(nodes.get(0));
        // The seam crosses the middle row at 0.52 of the width; 12 px aside is off its white core.
        int seam = scene.getPixel(scene.getWidth() * 52 / 100 + 12, scene.getHeight() / 2);
        assertTrue(Integer.toHexString(seam), Color.green(seam) > 2 * Color.red(seam));
    }

    @Test
    public void unknownStyleOrdinalDrawsNothing() throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        NavIcon unknown = (NavIcon) unsafe.allocateInstance(NavIcon.class);
        unsafe.putInt(unknown, unsafe.objectFieldOffset(Enum.class.getDeclaredField("ordinal")), 7);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        assertNull(new NavIconDrawer(1f, unknown, 0xFFFFFFFFL << 32).apply(new DrawScopeCanvas(new Canvas(bitmap), 40, 40)));
        assertEquals(0, painted(bitmap));
    }
}
