/*
 * On any broadcast delivered to it, this reads Prefs and starts BeatService when autoStart() is
 * on; any exception while starting is ignored.
 */
package io.github.alranex.rgbbeat.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后，若用户开了「开机自启」，就拉起 BeatService。
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs prefs = new Prefs(context);
        if (prefs.autoStart()) {
            try {
                BeatService.start(context);
            } catch (Exception ignored) {
                // 无法拉起前台服务时忽略
            }
        }
    }
}
