/*
 * Creates and removes the full-screen overlay window that hosts the light view and the renderer's
 * highlight layer. show() builds a FrameLayout holding a LightOverlayView, lets the renderer
 * attach its highlight view to the same container, adds the container to the WindowManager, and
 * then starts a KeyboardWatcher on the light view. hide() tears these down in the opposite order.
 * Until hide() runs, a second show() returns the existing view.
 */
package io.github.alranex.rgbbeat.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Manages the transparent TYPE_APPLICATION_OVERLAY window.
 * NOT_TOUCHABLE | NOT_FOCUSABLE so it never steals events from the host app.
 */
public final class OverlayWindow {

    private final Context ctx;
    private final WindowManager wm;
    private final BeatState state;
    private FrameLayout rootLayout;
    private LightOverlayView view;
    private LightRenderer renderer;
    private KeyboardWatcher watcher;

    public OverlayWindow(Context context, BeatState state) {
        this.ctx = context;
        this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.state = state;
    }

    public LightOverlayView show(LightRenderer renderer) {
        if (view != null) return view;
        this.renderer = renderer;
        // The flags pass touches and focus through to the apps below and let the layout cover the
        // whole screen beyond its usual limits; the translucent format keeps unpainted pixels
        // see-through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.setTitle("RGBBeat");

        rootLayout = new FrameLayout(ctx);
        view = new LightOverlayView(ctx, renderer);
        rootLayout.addView(view);
        // The renderer adds its own layer to the container before the window exists.
        renderer.attachHighlightView(rootLayout);
        // A failed add clears the views, so a later show() tries again instead of returning early.
        try { wm.addView(rootLayout, lp); }
        catch (RuntimeException e) { rootLayout = null; view = null; throw e; }

        // Started only after addView succeeds, so a failed show leaves no watcher behind.
        watcher = new KeyboardWatcher(ctx, view, state);
        watcher.attach();
        return view;
    }

    public void setVisible(boolean visible) {
        if (visible && rootLayout == null) return; // deliberately not popping up
        // GONE hides the whole container without removing the window, so making it visible again
        // needs no new show().
        if (rootLayout != null) rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hide() {
        // The watcher is detached before its view leaves the window.
        if (watcher != null) {
            watcher.detach();
            watcher = null;
        }
        if (renderer != null) {
            // 释放高光轨/GL 资源，防止层泄漏
            try { renderer.releaseHighlight(); } catch (Throwable ignored) {}
            renderer = null;
        }
        if (rootLayout != null) {
            try {
                // Removal failures are ignored, and the fields are cleared anyway so that a later
                // show() builds a fresh window.
                wm.removeView(rootLayout);
            } catch (Exception ignored) {
            }
            rootLayout = null;
            view = null;
        }
    }
}
