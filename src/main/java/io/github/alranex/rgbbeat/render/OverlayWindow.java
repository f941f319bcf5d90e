/*
 * Hosts the overlay as one full-screen system window whose root FrameLayout holds a
 * LightOverlayView and the highlight video layer that LightRenderer attaches. show builds the
 * views and adds the window only if overlay permission is still granted, then starts a
 * KeyboardWatcher on the light view; it returns null on failure. hide undoes these steps in
 * reverse order, and setVisible toggles the existing window without recreating it.
 */
package io.github.alranex.rgbbeat.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.github.alranex.rgbbeat.data.CrashGuard;
import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.engine.BeatState;

/** 悬浮窗主机：包含光污染动画层 + 特效视频层。 */
public final class OverlayWindow {

    private final Context ctx;
    private final WindowManager wm;
    private final BeatState state;
    private FrameLayout rootLayout;
    private LightOverlayView view;
    private LightRenderer renderer;
    private KeyboardWatcher watcher;

    public OverlayWindow(Context ctx, BeatState state) {
        this.ctx = ctx;
        this.wm = ctx.getSystemService(WindowManager.class);
        this.state = state;
    }

    public LightOverlayView show(LightRenderer renderer) {
        // A second show returns the existing view and ignores the new renderer.
        if (view != null) return view;
        this.renderer = renderer;
        rootLayout = new FrameLayout(ctx);
        view = new LightOverlayView(ctx, renderer);
        rootLayout.addView(view);
        // 把根容器交给渲染器挂载特效视频层
        renderer.attachHighlightView(rootLayout);

        // These flags keep the window from taking focus or touches so input passes to apps
        // beneath, and TRANSLUCENT lets transparent pixels show them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.setTitle("RGBBeat");
        if (!CrashGuard.canOverlay(ctx)) {
            DiagLog.w("RGBBeat/Overlay", "overlay permission lost, skip attach");
            rootLayout = null;
            view = null;
            return null;
        }
        try {
            wm.addView(rootLayout, lp);
        } catch (Throwable t) {
            DiagLog.w("RGBBeat/Overlay", "addView failed: " + t);
            // Removes a half-added window if there is one; a failure here is ignored because the
            // window may never have been added.
            try { wm.removeView(rootLayout); } catch (Throwable ignored) {}
            rootLayout = null;
            view = null;
            return null;
        }
        // A watcher failure is logged but does not undo the overlay; the window stays up without
        // keyboard tracking.
        try {
            watcher = new KeyboardWatcher(ctx, view, state);
            watcher.attach();
        } catch (Throwable t) {
            DiagLog.w("RGBBeat/Overlay", "ime watcher attach failed: " + t);
            watcher = null;
        }
        return view;
    }

    public void hide() {
        // The watcher is detached while the view is still in the window, before the highlight is
        // released and the window removed.
        if (watcher != null) { watcher.detach(); watcher = null; }
        if (renderer != null) {
            try { renderer.releaseHighlight(); } catch (Throwable ignored) {}
            renderer = null;
        }
        if (rootLayout != null) {
            try { wm.removeView(rootLayout); } catch (Exception ignored) {}
            rootLayout = null;
            view = null;
        }
    }

    public void setVisible(boolean v) {
        // With no window, showing does nothing, and hiding does nothing either.
        if (rootLayout == null && v) return;
        if (rootLayout != null) {
            rootLayout.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }
}
