/*
 * Tracks whether the soft keyboard is showing and how tall it is, and writes the result into the
 * shared BeatState fields keyboardVisible and keyboardHeightPx. On API 30 and above, attach first
 * tries a reflected IME insets callback. If that fails, or on older versions, it falls back to
 * measuring the root view on each global layout. imeCb records which path is active so detach can
 * unregister it, and detach also removes the layout listener.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import io.github.alranex.rgbbeat.engine.BeatState;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 监听键盘显隐：Android 11+ 反射 {@code setCurrentImeRequestedInsetsCallback}，
 * 低版本降级到 ViewTreeObserver 几何监听。
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BeatState state;
    private final View root;
    private final WindowManager wm;
    /**
     * Non-null only while the reflected callback is registered.
     */
    private Object imeCb;

    private static final String CB_IFACE = "android.view.WindowManager$CurrentImeRequestedInsetsCallback";
    /**
     * Pixel height a bottom inset must exceed to count as a keyboard; smaller insets report hidden
     * with height 0.
     */
    private static final int KEYBOARD_THRESHOLD = 160;

    public KeyboardWatcher(Context ctx, View root, BeatState state) {
        this.state = state;
        this.root = root;
        this.wm = ctx.getSystemService(WindowManager.class);
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private boolean bindImeCallbackViaReflection() {
        try {
            Class<?> iface = Class.forName(CB_IFACE);
            // A dynamic proxy implements the interface without compiling against it; every call
            // returns null, and only onInsetsChanged with a WindowInsets argument updates state.
            Object dyn = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                    (proxy, method, args) -> {
                        if ("onInsetsChanged".equals(method.getName()) && args != null && args.length > 0
                                && args[0] instanceof WindowInsets) {
                            WindowInsets ins = (WindowInsets) args[0];
                            int bottom = ins.getInsets(WindowInsets.Type.ime()).bottom;
                            // For example, an IME inset of 900 px gives visible with height 900,
                            // while 100 px gives hidden and 0.
                            boolean visible = bottom > KEYBOARD_THRESHOLD;
                            state.keyboardVisible = visible;
                            state.keyboardHeightPx = visible ? bottom : 0;
                        }
                        return null;
                    });
            Method set = WindowManager.class.getMethod(
                    "setCurrentImeRequestedInsetsCallback", iface, Handler.class);
            set.invoke(wm, dyn, root.getHandler());
            imeCb = dyn;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public void attach() {
        if (Build.VERSION.SDK_INT >= 30 && bindImeCallbackViaReflection()) return;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    public void detach() {
        if (imeCb != null && Build.VERSION.SDK_INT >= 30) {
            try {
                Class<?> iface = Class.forName(CB_IFACE);
                Method set = WindowManager.class.getMethod(
                        "setCurrentImeRequestedInsetsCallback", iface, Handler.class);
                set.invoke(wm, null, null);
            } catch (Throwable ignored) {}
            imeCb = null;
        }
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int bottom = visible.bottom;
        // Height hidden below the visible frame, clamped at 0: a 2000 px root with a visible
        // bottom of 1200 gives 800, which counts as a keyboard.
        int delta = Math.max(0, root.getHeight() - bottom);
        boolean v = delta > KEYBOARD_THRESHOLD;
        state.keyboardVisible = v;
        state.keyboardHeightPx = v ? delta : 0;
    }
}
