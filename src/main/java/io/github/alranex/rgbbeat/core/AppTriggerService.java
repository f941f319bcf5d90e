/*
 * Tracks which app is in the foreground through accessibility events and switches the beat
 * service's trigger to match. Window events, plus one probe of the active window 300 ms after
 * connecting, feed handlePackage. It skips a package equal to lastPkg, reports each new package to
 * BeatService, and activates the trigger for built-in carsick apps or user-selected apps,
 * deactivating it otherwise. lastPkg is the only state kept between calls; the delayed retry reads
 * it to check the app is still in front.
 */
package io.github.alranex.rgbbeat.core;

import io.github.alranex.rgbbeat.data.DiagLog;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AppTriggerService extends AccessibilityService {
    private static final String TAG = "RGBBeat/Trigger";
    private Prefs p;
    private String lastPkg = "";

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        p = new Prefs(this);
        DiagLog.init(this);
        DiagLog.d(TAG, "accessibility connected");
        try {
            // Starts BeatService only when no instance exists; a failure is only logged, so the
            // foreground probe below is still scheduled.
            if (BeatService.instance() == null) BeatService.start(this);
        } catch (Throwable e) { DiagLog.w(TAG, "auto-start service err: " + e); }
        // 连接后稍等片刻主动探测一次前台包名，不必等窗口发生变化
        new Handler(Looper.getMainLooper()).postDelayed(this::probeForeground, 300);
    }

    /**
     * A missing root node or package name gives an empty string, which is ignored; exceptions are
     * logged rather than thrown out of the posted callback.
     */
    private void probeForeground() {
        try {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            String pkg = root != null && root.getPackageName() != null ? root.getPackageName().toString() : "";
            DiagLog.d(TAG, "probe foreground pkg=" + pkg);
            if (!pkg.isEmpty()) handlePackage(pkg);
        } catch (Throwable e) { DiagLog.w(TAG, "probe err: " + e); }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (p == null) p = new Prefs(this);
            // Returns before any package tracking when both features are off, so lastPkg keeps the
            // value set before they were switched off.
            if (!p.carsickEnabled() && !p.triggerEnabled()) return;
            final int t = event.getEventType();
            // 只处理窗口状态变化(应用切换)、窗口内容变化(页面切换)与窗口列表变化
            if (t != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    && t != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    && t != AccessibilityEvent.TYPE_WINDOWS_CHANGED) return;
            final String pkg = event.getPackageName() == null ? "" : event.getPackageName().toString();
            if (pkg.isEmpty()) return;
            // Early duplicate check, so repeated content-change events from the same app are not
            // logged; handlePackage checks again because probeForeground calls it directly.
            if (pkg.equals(lastPkg)) return;
            DiagLog.d(TAG, "event type=" + t + " pkg=" + pkg);
            handlePackage(pkg);
        } catch (Throwable e) { DiagLog.w(TAG, "accessibility event err: " + e); }
    }

    /** 统一处理一次前台包名：命中内置或所选应用时开启节奏，否则关闭 */
    private void handlePackage(String pkg) {
        if (pkg == null || pkg.isEmpty() || pkg.equals(lastPkg)) return;
        // Recorded before the decision, so a non-trigger package also suppresses repeats until a
        // different package comes to the foreground or a delayed start below clears it.
        lastPkg = pkg;
        final BeatService s = BeatService.instance();
        // The service learns every new foreground package, whether or not it turns out to be a
        // trigger.
        if (s != null) s.setForegroundPkg(pkg);
        // Each source needs its own setting on: with the carsick setting off, triggering on and
        // pkg in the chosen set, builtin is false, selected is true and the trigger is switched
        // on.
        boolean builtin = Prefs.isCarsickApp(pkg) && p.carsickEnabled();
        boolean selected = p.triggerEnabled() && p.triggerApps().contains(pkg);
        boolean build = builtin || selected;
        DiagLog.d(TAG, "foreground pkg=" + pkg + " builtin=" + builtin + " selected=" + selected);
        if (!build) {
            final BeatService svc = BeatService.instance();
            if (svc != null) svc.setTriggerActive(false, pkg);
            return;
        }
        final BeatService svc = BeatService.instance();
        if (svc == null) {
            DiagLog.d(TAG, "auto-start service for " + pkg);
            BeatService.start(this);
            // The instance may not exist right after start(), so this retries once after 600 ms,
            // only while the package is still in front. If the service is still absent, lastPkg is
            // cleared so the package's next event tries again.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                BeatService after = BeatService.instance();
                if (!pkg.equals(lastPkg)) return;
                if (after != null) after.setTriggerActive(true, pkg);
                else lastPkg = "";
            }, 600);
        } else {
            svc.setTriggerActive(true, pkg);
        }
    }

    /**
     * Switches the trigger off with an empty package; lastPkg is left unchanged and errors are
     * swallowed.
     */
    @Override public void onInterrupt() {
        try {
            final BeatService s = BeatService.instance();
            if (s != null) s.setTriggerActive(false, "");
        } catch (Throwable ignored) {}
    }
}
