/*
 * Turns each uncaught exception into either a delayed service restart or a saved safe mode.
 * install puts one handler in front of the previous default handler. onCrash logs through DiagLog,
 * then updates a counter and a timestamp in the Prefs file, and calls scheduleRestart only while
 * the count is below the threshold. isSafeMode and reset use the same keys, so the count survives
 * a restart of the process.
 */
package io.github.alranex.rgbbeat.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import io.github.alranex.rgbbeat.service.BeatService;

/**
 * 崩溃自愈 + 安全模式。
 *   - 安装全局未捕获异常处理器：记录崩溃后在 2 秒后重新拉起 BeatService；
 *   - 统计 10 分钟内崩溃次数，达到阈值（3 次）则进入“安全模式”：关闭特效/粒子，不再安排重启；
 *   - reset() 清除安全模式；
 *   - 所有崩溃写入 DiagLog。
 */
public final class CrashGuard {

    private static final String TAG = "RGBBeat/Crash";
    private static final String K_COUNT = "crash_count";
    private static final String K_LAST = "crash_last_ms";
    private static final String K_SAFE = "safe_mode";
    private static final int SAFE_THRESHOLD = 3;
    private static final long WINDOW_MS = 10 * 60 * 1000L;
    /**
     * Set on the first install and never cleared, so any later call in the same process does
     * nothing.
     */
    private static volatile boolean installed;

    private CrashGuard() {}

    public static boolean canOverlay(Context ctx) {
        try { return Settings.canDrawOverlays(ctx); } catch (Throwable t) { return false; }
    }

    /** 安装全局未捕获异常处理器（只安装一次） */
    public static void install(Context ctx) {
        if (installed) return;
        installed = true;
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // Errors during crash handling are dropped so that the previous handler still receives
            // the exception.
            try { onCrash(app, t, e); } catch (Throwable ignored) {}
            if (prev != null) prev.uncaughtException(t, e);
        });
    }

    public static boolean isSafeMode(Context ctx) {
        return new Prefs(ctx).sp().getBoolean(K_SAFE, false);
    }

    private static void onCrash(Context ctx, Thread t, Throwable e) {
        DiagLog.init(ctx);
        // 全量堆栈写入诊断日志
        DiagLog.w(TAG, "UNCAUGHT thread=" + t.getName() + " " + Log.getStackTraceString(e));
        SharedPreferences sp = new Prefs(ctx).sp();
        long now = SystemClock.elapsedRealtime();
        long last = sp.getLong(K_LAST, 0L);
        int cnt = sp.getInt(K_COUNT, 0);
        // The window runs from the previous crash, not the first one. Example: with nothing
        // stored, crashes at 20, 24 and 29 minutes after boot give counts 1, 2 and 3 and enter
        // safe mode, while a gap of 11 minutes resets the count to 1. A stored time later than
        // now comes from before a reboot and also resets it.
        if (now >= last && now - last <= WINDOW_MS) cnt++; else cnt = 1;
        SharedPreferences.Editor ed = sp.edit().putInt(K_COUNT, cnt).putLong(K_LAST, now);
        if (cnt >= SAFE_THRESHOLD) {
            // 连续崩溃：关闭重负载特效
            ed.putBoolean(K_SAFE, true)
                    .putBoolean("highlight_enabled", false)
                    .putBoolean("particle_mode", false);
            DiagLog.w(TAG, "enter SAFE MODE after " + cnt + " crashes in 10min");
            // 不再安排 AlarmManager 重启；同步写盘，进程随后即被结束
            ed.commit();
            // Returns before scheduleRestart, so no restart alarm is set in safe mode.
            return;
        }
        ed.commit();
        scheduleRestart(ctx);
    }

    /** 清除安全模式（特效开关需用户手动重新开启） */
    public static void reset(Context ctx) {
        // With the count at 0, the next crash always computes a count of 1, however long the
        // device has been up.
        new Prefs(ctx).sp().edit()
                .putBoolean(K_SAFE, false)
                .putInt(K_COUNT, 0)
                .putLong(K_LAST, 0L)
                .apply();
    }

    /** 用 AlarmManager 在 2 秒后重新拉起 BeatService */
    private static void scheduleRestart(Context ctx) {
        try {
            Intent i = new Intent(ctx, BeatService.class);
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
            // alarm replaces any pending one instead of adding a second.
            PendingIntent pi = PendingIntent.getForegroundService(ctx, 0x524742,
                    i, PendingIntent.FLAG_UPDATE_CURRENT | 0x4000000);
            AlarmManager am = ctx.getSystemService(AlarmManager.class);
            if (am != null) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 2000, pi);
                DiagLog.w(TAG, "restart scheduled in 2s");
            }
        } catch (Throwable t) {
            DiagLog.w(TAG, "schedule restart failed: " + t);
        }
    }
}
