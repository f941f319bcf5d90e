/*
 * Watches accessibility window events, works out the foreground package and tells BeatService
 * whether the trigger should be on. A package turns the trigger on when it is a built-in carsick
 * app with carsick mode enabled, or a user-selected app with triggers enabled. lastPkg holds the
 * package last handled, so each app switch is processed once. On connect the service loads prefs,
 * starts BeatService if it is absent and probes the active window after 300 ms, so an app already
 * in front is handled without waiting for an event.
 */
package io.github.alranex.rgbbeat.service;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.data.Prefs;

/**
 * 无障碍服务：实时监听前台应用切换。
 * 选定/内置应用在前台时激活触发；切走后取消触发。
 */
public final class AppTriggerService extends AccessibilityService {
    private static final String TAG = "RGBBeat/Trigger";
    /**
     * Starts empty, so the first non-empty package is always handled; both the event path and
     * handlePackage drop a package equal to it.
     */
    private String lastPkg = "";
    /**
     * Set in onServiceConnected; onAccessibilityEvent also creates it lazily if an event arrives
     * first.
     */
    private Prefs prefs;

    /**
     * Only activates an already running BeatService; it does not start one.
     */
    public static void startTriggerFor(String pkg) {
        applyTriggerActive(pkg);
    }

    private static void applyTriggerActive(String pkg) {
        BeatService svc = BeatService.instance();
        if (svc != null) svc.setTriggerActive(true, pkg);
    }

    public static void probeService(AppTriggerService svc) {
        svc.probeForeground();
    }

    private void handlePackage(String pkg) {
        // lastPkg is updated before any check on BeatService, so a package is handled once; only
        // a delayed start that still finds no service clears it for another try.
        if (pkg == null || pkg.isEmpty() || pkg.equals(lastPkg)) return;
        lastPkg = pkg;
        BeatService svc = BeatService.instance();
        if (svc != null) {
            svc.setForegroundPkg(pkg);
        }
        // Each source needs its own switch: a carsick app with carsick off and not in the selected
        // list leaves the trigger inactive.
        boolean builtin = Prefs.isCarsickApp(pkg) && prefs.carsickEnabled();
        boolean selected = prefs.triggerEnabled() && prefs.triggerApps().contains(pkg);
        boolean active = builtin || selected;
        DiagLog.d(TAG, "foreground pkg=" + pkg + " builtin=" + builtin + " selected=" + selected);
        BeatService current = BeatService.instance();
        if (!active) {
            // An inactive package never starts BeatService; it only switches off a running one.
            if (current != null) current.setTriggerActive(false, pkg);
        } else if (current == null) {
            DiagLog.d(TAG, "auto-start service for " + pkg);
            BeatService.start(this);
            // 服务稍后启动，延迟激活触发；仍在前台才激活，服务仍未起来则下个事件重试
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                BeatService s = BeatService.instance();
                if (!pkg.equals(lastPkg)) return;
                if (s != null) s.setTriggerActive(true, pkg);
                else lastPkg = "";
            }, 600);
        } else {
            current.setTriggerActive(true, pkg);
        }
    }

    private void probeForeground() {
        try {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            // A null root or package name gives an empty string, which is then skipped.
            String pkg = (root != null && root.getPackageName() != null) ? root.getPackageName().toString() : "";
            DiagLog.d(TAG, "probe foreground pkg=" + pkg);
            if (!pkg.isEmpty()) handlePackage(pkg);
        } catch (Throwable t) { DiagLog.w(TAG, "probe err: " + t); }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent e) {
        try {
            if (prefs == null) prefs = new Prefs(this);
            // With both features off, events return here without touching lastPkg, so the current
            // app is handled on its next event once a feature is re-enabled.
            if (!prefs.carsickEnabled() && !prefs.triggerEnabled()) return;
            int type = e.getEventType();
            if (type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    && type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    && type != AccessibilityEvent.TYPE_WINDOWS_CHANGED) return;
            String pkg = e.getPackageName() == null ? "" : e.getPackageName().toString();
            if (pkg.isEmpty() || pkg.equals(lastPkg)) return;
            DiagLog.d(TAG, "event type=" + type + " pkg=" + pkg);
            handlePackage(pkg);
        } catch (Throwable t) { DiagLog.w(TAG, "accessibility event err: " + t); }
    }

    @Override
    public void onInterrupt() {
        try {
            BeatService svc = BeatService.instance();
            // Switches the trigger off with an empty package but leaves lastPkg as it was.
            if (svc != null) svc.setTriggerActive(false, "");
        } catch (Throwable ignored) {}
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        prefs = new Prefs(this);
        DiagLog.init(this);
        DiagLog.d(TAG, "accessibility connected");
        try { if (BeatService.instance() == null) BeatService.start(this); }
        catch (Throwable t) { DiagLog.w(TAG, "auto-start service err: " + t); }
        // The delayed probe runs on the main looper after connection setup, by which time prefs is
        // already set.
        new Handler(Looper.getMainLooper()).postDelayed(() -> probeForeground(), 300);
    }
}
