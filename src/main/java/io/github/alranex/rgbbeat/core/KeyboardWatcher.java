/*
 * Keeps the keyboard visibility and height fields of a shared BeatState up to date. On API 30 and
 * above, attach() first tries to register a WindowManager insets callback through reflection,
 * built as a dynamic proxy that reads the IME bottom inset. If any step of that fails, it falls
 * back to a global layout listener that compares the root view's height with the visible display
 * frame. Both paths apply the same threshold. detach() clears the callback if one was set and
 * always removes the layout listener.
 */
package io.github.alranex.rgbbeat.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Tracks IME (keyboard) visibility and height and stores them in BeatState.
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bottom insets up to this many pixels count as no keyboard: an inset of 160 reads as hidden,
     * while 900 reads as visible with height 900.
     */
    private static final int KEYBOARD_THRESHOLD = 160;

    /**
     * Binary name of the nested callback interface, loaded with Class.forName by both the bind and
     * detach paths.
     */
    private static final String CB_IFACE = "android.view.WindowManager$CurrentImeRequestedInsetsCallback";

    private final BeatState state;
    private final View root;
    private final WindowManager wm;
    /**
     * Non-null only while the reflected callback is registered; detach() uses it to decide whether
     * to unregister.
     */
    private Object imeCb;

    public KeyboardWatcher(Context ctx, View root, BeatState state) {
        this.state = state;
        this.root = root;
        this.wm = ctx.getSystemService(WindowManager.class);
    }

    public void attach() {
        if (Build.VERSION.SDK_INT >= 30 && bindImeCallbackViaReflection()) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Registers a CurrentImeRequestedInsetsCallback via reflection.
     * Returns false if the API is unavailable, so the caller falls back to layout listening.
     */
    private boolean bindImeCallbackViaReflection() {
        try {
            Class<?> wmCls = WindowManager.class;
            Class<?> cbIface = Class.forName(CB_IFACE);
            // The proxy returns null for every interface method and acts only on onInsetsChanged
            // when the first argument is a WindowInsets.
            Object cb = Proxy.newProxyInstance(
                    cbIface.getClassLoader(),
                    new Class<?>[]{cbIface},
                    (proxy, method, args) -> {
                        if ("onInsetsChanged".equals(method.getName()) && args != null && args.length > 0) {
                            if (args[0] instanceof WindowInsets) {
                                int imeBottom = ((WindowInsets) args[0])
                                        .getInsets(WindowInsets.Type.ime()).bottom;
                                boolean visible = imeBottom > KEYBOARD_THRESHOLD;
                                state.keyboardVisible = visible;
                                state.keyboardHeightPx = visible ? imeBottom : 0;
                            }
                        }
                        return null;
                    });
            Method setter = wmCls.getMethod(
                    "setCurrentImeRequestedInsetsCallback", cbIface, Handler.class);
            setter.invoke(wm, cb, root.getHandler());
            imeCb = cb;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void detach() {
        if (imeCb != null && Build.VERSION.SDK_INT >= 30) {
            try {
                Class<?> wmCls = WindowManager.class;
                Class<?> cbIface = Class.forName(CB_IFACE);
                Method setter = wmCls.getMethod(
                        "setCurrentImeRequestedInsetsCallback", cbIface, Handler.class);
                // Setting the callback to null undoes the registration; any failure is ignored and
                // imeCb is cleared either way.
                setter.invoke(wm, null, null);
            } catch (Throwable ignored) {}
            imeCb = null;
        }
        // Removed unconditionally, which covers the fallback path and has no effect when only the
        // callback was registered.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenH = root.getHeight();
        // Example: a root height of 2400 with a visible frame ending at 1500 gives an inset of
        // 900, so the keyboard is visible at 900; a negative difference is clamped to 0.
        int bottomInset = Math.max(0, screenH - visible.bottom);
        boolean keyboardShown = bottomInset > KEYBOARD_THRESHOLD;
        state.keyboardVisible = keyboardShown;
        state.keyboardHeightPx = keyboardShown ? bottomInset : 0;
    }
}
