/*
 * Starts the target package's BeatService from inside the SystemUI process by hooking SystemUI's
 * application object when the package loads. handleLoadPackage picks the first class in
 * SYSTEMUI_APP_CLASSES that can be found and hooks both its attachBaseContext and its onCreate,
 * and each hook calls startBeatService. The static sLastLaunch timestamp is shared by the two
 * hooks, so the pair makes one launch attempt. A failed attempt posts one delayed retry on the
 * main looper.
 */
package io.github.alranex.rgbbeat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class XposedInit implements IXposedHookLoadPackage {

    private static final String TAG = "RGBBeatXposed";
    private static final String TARGET_PKG = "io.github.alranex.rgbbeat";
    private static final String SERVICE_CLASS = TARGET_PKG + ".service.BeatService";

    // SystemUI 的 Application 类名依版本不同，逐个候选尝试
    private static final String[] SYSTEMUI_APP_CLASSES = {
        "com.android.systemui.SystemUIApplication",
        "com.android.systemui.SystemUIApp",
        "com.android.systemui.MiuiApplication",
        "com.android.systemui.SystemUIRoot",
    };

    /**
     * Zero until the first attempt, so the first call always passes the 5-second check.
     */
    private static volatile long sLastLaunch = 0;

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        if (!"com.android.systemui".equals(lpparam.packageName)) return;

        String matched = null;
        // The first name that resolves wins, so the order of the list decides which class is
        // hooked.
        for (String name : SYSTEMUI_APP_CLASSES) {
            if (XposedHelpers.findClassIfExists(name, lpparam.classLoader) != null) { matched = name; break; }
        }
        if (matched == null) {
            Log.w(TAG, "未找到 SystemUI Application 类，自启链路失效（可手动启动或依赖 BootReceiver）");
            return;
        }
        Log.i(TAG, "hook SystemUI Application: " + matched);

        // attachBaseContext 时已有 Context
        try {
            // Errors from hooking are swallowed so that the onCreate hook below is still tried.
            XposedHelpers.findAndHookMethod(matched, lpparam.classLoader, "attachBaseContext",
                Context.class, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        final Context ctx = (Context) param.args[0];
                        if (ctx != null) {
                            try { startBeatService(ctx); }
                            catch (Throwable t) { Log.e(TAG, "attachBaseContext 拉起失败: " + t); }
                        }
                    }
                });
        } catch (Throwable t) {}

        // onCreate 兜底
        try {
            XposedHelpers.findAndHookMethod(matched, lpparam.classLoader, "onCreate",
                new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        // Here the application itself is the Context. If attachBaseContext
                        // launched less than 5 seconds earlier, this call returns at the debounce
                        // check.
                        try { startBeatService((Context) param.thisObject); }
                        catch (Throwable t) { Log.e(TAG, "拉起 BeatService 失败: " + t); }
                    }
                });
        } catch (Throwable t) {}
    }

    /** 重试直接拉起 BeatService */
    private static void retryLaunchService(Context ctx) {
        try {
            ctx.startForegroundService(new Intent().setClassName(TARGET_PKG, SERVICE_CLASS));
            Log.i(TAG, "重试拉起 BeatService 成功");
        } catch (Throwable t) {
            Log.w(TAG, "重试仍失败，交由 BootReceiver/手动启动: " + t);
        }
    }

    private static void startBeatService(Context ctx) {
        long now = System.currentTimeMillis();
        // Example: attachBaseContext at t=1000 ms stores 1000; onCreate at t=1200 sees 200 < 5000
        // and returns.
        if (now - sLastLaunch < 5000) return; // 5 秒防抖，避免 SystemUI 反复触发
        sLastLaunch = now;
        try {
            ctx.startForegroundService(new Intent().setClassName(TARGET_PKG, SERVICE_CLASS));
            Log.i(TAG, "从 SystemUI 拉起 BeatService 成功");
        } catch (Throwable t) {
            Log.w(TAG, "SystemUI 拉起失败，5s 后重试: " + t);
            // The timestamp was set before the failed call, so this retry skips the debounce and
            // is the only retry.
            new Handler(Looper.getMainLooper())
                .postDelayed(() -> retryLaunchService(ctx), 5000);
        }
    }
}
